/*
 * Checks the base agent and manager rules without the TestApp setup. It covers banner size
 * matching against candidate sizes, size validation against the standard sizes, and the demo,
 * setting and default lookup order of MediationInfo. It also covers the SDK version check done by
 * MediationManagerImpl.verifyVersion. Banner agents are built bare, and their failures are
 * recorded as message and delay strings.
 */
package com.cleversolutions

import android.graphics.Point
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.internal.MediationManagerImpl
import com.cleversolutions.internal.admob.AdMobProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The base rules that the agents and the manager rest on. */
@RunWith(RobolectricTestRunner::class)
class MediationRulesTest {
    /**
     * Rebound by each banner() call, so it holds the failures of the newest agent.
     */
    private lateinit var failures: List<String>

    private fun banner(size: AdSize) = MediationBannerAgent().apply {
        this.size = size
        failures = failuresOf(this)
    }

    @Test
    fun findClosestSizePicksTheClosestCandidateThatFits() {
        val candidates = arrayOf(Point(320, 50), Point(728, 90), Point(300, 250))
        // In a 340x300 space 320x50 and 300x250 both fit and 728x90 is too wide; 300x250 at index
        // 2 is the closest, so it becomes loadedSize.
        val agent = banner(AdSize(340, 300))
        assertEquals(2, agent.findClosestSize(candidates))
        assertEquals(AdSize(300, 250), agent.loadedSize)
        assertEquals(2, agent.loadedSizeIndex)
        agent.size = AdSize.LEADERBOARD
        // LEADERBOARD matches 728x90 at index 1 exactly.
        assertEquals(1, agent.findClosestSize(candidates))
        assertEquals(AdSize.LEADERBOARD, agent.loadedSize)
        assertTrue(failures.isEmpty())

        // 300x40 fits no candidate (320 is too wide, 50 and 250 too tall), so -1 is returned and
        // one failure is reported.
        agent.size = AdSize(300, 40)
        assertEquals(-1, agent.findClosestSize(candidates))
        assertEquals(-1, agent.loadedSizeIndex)
        assertEquals(1, failures.size)
    }

    @Test
    fun validateSizeTellsTheStandardSizeOrWrongSize() {
        val agent = banner(AdSize.MEDIUM_RECTANGLE)
        assertTrue(agent.validateSize())
        assertEquals(2, agent.loadedSizeIndex)
        // An adaptive banner 360 wide is accepted and loaded as the standard BANNER size.
        agent.size = AdSize.getAdaptiveBanner(360)
        assertTrue(agent.validateSize())
        assertEquals(AdSize.BANNER, agent.loadedSize)
        // 200x40 fits no standard size, so validation fails with a single "Not supported size"
        // failure at 10.0.
        agent.size = AdSize(200, 40)
        assertFalse(agent.validateSize())
        assertEquals(listOf("Not supported size ${agent.size} 10.0"), failures)
    }

    @Test
    fun settingsFallBackFromDemoToSettingToDefault() {
        val info = MediationInfo("Net", "Net", """{"key":"set","n":5,"loadingMode":1}""", false)
        // A key present in the settings wins over both the demo value and the default.
        assertEquals("set", info.getString("key", "demo", null))
        assertEquals("default", info.getString("missing", "demo", "default"))
        assertEquals(5, info.getInt("n", 9, null))
        assertEquals(7L, info.getLong("missing", 9L, 7L))
        // With no setting, no demo use and a null default, the getters throw instead of returning
        // null.
        assertTrue(runCatching { info.getString("missing", "demo", null) }.isFailure)
        assertTrue(runCatching { info.getLong("missing", 9L, null) }.isFailure)
        // The loading mode from the settings, 1, is kept; the default 3 does not override it.
        info.setLoadingModeDefault(3)
        assertEquals(1, info.loadingMode)

        val demo = MediationInfo("Net", "Net", "{}", true)
        // In demo mode a missing key gives the demo value, and the loading mode default applies
        // because "{}" sets none.
        assertEquals("demo", demo.getString("missing", "demo", null))
        assertEquals(9, demo.getInt("missing", 9, null))
        demo.setLoadingModeDefault(3)
        assertEquals(3, demo.loadingMode)
    }

    @Test
    fun versionCheckRefusesMissingAndOlderSdks() {
        // Each fake delegates to AdMobProvider and overrides only the reported and required
        // versions; a null version throws ClassNotFoundException, standing for a missing SDK.
        fun provider(version: String?, required: String) = object : MediationProvider by AdMobProvider() {
            override fun getVersionAndVerify() = version ?: throw ClassNotFoundException("sdk")
            override fun getRequiredVersion() = required
        }
        assertNull(MediationManagerImpl.verifyVersion(provider("7.0.3.1", "7.0.3.1")))
        assertNull(MediationManagerImpl.verifyVersion(provider("8.0", "7.0.3.1")))
        assertNull(MediationManagerImpl.verifyVersion(provider("1.0", "")))
        assertEquals("SDK 6.9 is older than 7.0.3.1", MediationManagerImpl.verifyVersion(provider("6.9", "7.0.3.1")))
        assertTrue(MediationManagerImpl.verifyVersion(provider(null, "1"))!!.startsWith("SDK not found"))
    }
}
