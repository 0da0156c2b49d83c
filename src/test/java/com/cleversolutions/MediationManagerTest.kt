/*
 * Drives full load-and-show cycles through an initialized manager, with the listener events
 * recorded as short strings such as "Interstitial loaded LastPage". AdMob gets empty unit ids and
 * so fails every load, while LastPage serves every format. This lets the tests watch the waterfall
 * skip a failed network until its delay passes. They also check rewarded completion, the not-ready
 * path, No Fill when nothing can serve, and banner placement, refresh and hiding in a container.
 */
package com.cleversolutions

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Interstitial, rewarded and banner through the waterfall. */
@RunWith(RobolectricTestRunner::class)
class MediationManagerTest : TestApp() {
    private val noFillAdMob = network("AdMob", """{"inter_AdUnit":"","reward_AdUnit":"","banner_AdUnit":""}""")

    /**
     * Counts AdMob interstitial attempts by their failure log lines, since every AdMob attempt
     * fails here.
     */
    private fun adMobRequests() = ShadowLog.getLogsForTag("CAS").count { it.msg.startsWith("AdMob Interstitial: Failed to load") }

    @Test
    fun interstitialPassesOverAFailedNetworkForItsDelay() {
        settings(noFillAdMob, network("LastPage"))
        val manager = initialize()
        assertEquals(
            listOf("Interstitial loaded LastPage", "Interstitial shown LastPage", "Interstitial closed"),
            loadAndShow(manager, AdType.Interstitial)
        )
        assertEquals(1, adMobRequests())
        // Within AdMob's delay the waterfall skips it, so the count stays at 1.
        loadAndShow(manager, AdType.Interstitial)
        assertEquals(1, adMobRequests())
        // Advancing the main looper by the 10.0 delay from AdMob's failure makes AdMob eligible
        // again, so the next cycle raises the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        loadAndShow(manager, AdType.Interstitial)
        assertEquals(2, adMobRequests())
    }

    @Test
    fun rewardedReportsTheReward() {
        settings(network("LastPage"))
        val manager = initialize()
        // Nothing is loaded right after initialize.
        assertFalse(manager.isAdReady(AdType.Rewarded))
        assertEquals(
            listOf("Rewarded loaded LastPage", "Rewarded shown LastPage", "Rewarded completed", "Rewarded closed"),
            loadAndShow(manager, AdType.Rewarded)
        )
        heard.clear()
        // A second show without a new load fails with "Ad not ready", so a shown ad is not
        // reusable.
        manager.showAd(AdType.Rewarded)
        assertEquals(listOf("Rewarded show failed Ad not ready"), heard)
    }

    @Test
    fun noNetworkToServeIsNoFill() {
        settings(noFillAdMob)
        // Only interstitial is enabled at start, yet a rewarded load is still answered with No
        // Fill rather than ignored.
        val manager = initialize(adTypes = AdType.Interstitial.flag)
        assertEquals(listOf("Interstitial failed No Fill"), loadAndShow(manager, AdType.Interstitial))
        heard.clear()
        manager.loadAd(AdType.Rewarded)
        assertEquals(listOf("Rewarded failed No Fill"), heard)
    }

    @Test
    fun bannerIsShownInTheContainerHiddenAndRefreshed() {
        settings(noFillAdMob, network("LastPage"))
        // A 20-second refresh interval lets waitFor see one banner reload, after which the
        // container still holds a single view.
        CAS.settings.bannerRefreshInterval = 20
        val manager = initialize()
        val container = showBanner(manager, AdSize.MEDIUM_RECTANGLE)
        assertEquals(listOf("Banner loaded LastPage", "Banner shown LastPage"), heard)
        assertEquals(1, container.childCount)
        heard.clear()
        waitFor { heard.contains("Banner loaded LastPage") }
        assertEquals(1, container.childCount)
        manager.hideBanner()
        assertEquals(0, container.childCount)
        val again = showBanner(manager, AdSize.MEDIUM_RECTANGLE)
        // Showing again after hide reports only "shown", with no new load, so the loaded banner is
        // reused.
        assertEquals(listOf("Banner shown LastPage"), heard)
        assertEquals(1, again.childCount)
    }
}
