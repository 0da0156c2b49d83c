/*
 * Checks that privacy options and targeting set on CAS reach the networks that are already
 * started. doNotSell is traced through the activity preferences, where true, false and null each
 * leave different stored values. Age and gender are traced into the IronSource segment, which is
 * read by reflection.
 */
package com.cleversolutions

import android.content.Context
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Options and targeting. */
@RunWith(RobolectricTestRunner::class)
class OptionsTest : TestApp() {
    @Test
    fun optionChangeReachesTheInitializedNetworks() {
        settings(network("AdMob"), network("LastPage"))
        initialize()
        val preferences = activity.getPreferences(Context.MODE_PRIVATE)
        // true stores gad_rdp=1 and US privacy "1YY-"; false removes gad_rdp and stores "1YN-";
        // null removes the privacy string as well.
        CAS.settings.doNotSell = true
        assertEquals(1, preferences.getInt("gad_rdp", 0))
        assertEquals("1YY-", preferences.getString("IABUSPrivacy_String", null))
        CAS.settings.doNotSell = false
        assertFalse(preferences.contains("gad_rdp"))
        assertEquals("1YN-", preferences.getString("IABUSPrivacy_String", null))
        CAS.settings.doNotSell = null
        assertFalse(preferences.contains("IABUSPrivacy_String"))
    }

    @Test
    fun targetingReachesTheNetworksThatReadIt() {
        CAS.targetingOptions.age = 12
        CAS.targetingOptions.gender = TargetingOptions.GENDER_FEMALE
        settings(network("IronSource", """{"appId":"key","inter_Id":"1","reward_Id":"2"}"""))
        initialize()
        val segment = IronSource::class.java.getDeclaredField("segment").apply { isAccessible = true }.get(null) as IronSourceSegment
        assertEquals(12, segment.age)
        assertEquals("female", segment.gender)
        // Targeting is reset at the end because CAS.targetingOptions is shared by all tests.
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 0
    }
}
