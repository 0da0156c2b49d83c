/*
 * Robolectric tests of CAS start-up and integration checks, built on TestApp helpers that write
 * the network settings and record the initialization result as "success error". They cover reuse
 * of the manager for a repeated ID, the package name used for an empty ID, and the deprecated
 * overload. They also cover the failure messages when no network can start and the warnings
 * written by validateIntegration.
 */
package com.cleversolutions

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Start and validation. */
@RunWith(RobolectricTestRunner::class)
class CASTest : TestApp() {
    @Test
    fun initializeBuildsTheManagerAndKeepsItForTheSameId() {
        settings(network("AdMob"), network("Facebook"), network("LastPage"))
        val manager = initialize()
        assertEquals("true null", initResult)
        // Facebook is configured, yet the start still succeeds; the log shows it was skipped
        // instead of failing the whole start.
        assertTrue(ShadowLog.getLogsForTag("CAS").any { it.msg.contains("Facebook skipped") })

        var again: String? = null
        // Initializing again with the same managerID returns the same instance and still reports
        // success to the new listener, while a later initialize() call builds a different manager.
        val same = CAS.initialize(activity, manager.managerID, 15, false, object : OnInitializationListener {
            override fun onInitialization(success: Boolean, error: String?) {
                again = "$success $error"
            }
        })
        assertSame(manager, same)
        assertEquals("true null", again)
        assertNotSame(manager, initialize())
    }

    @Test
    fun emptyIdIsThePackageNameAndTheOldOverloadRoutesToInitialize() {
        settings(network("LastPage"))
        assertEquals(activity.packageName, CAS.initialize(activity, "").managerID)
        @Suppress("DEPRECATION")
        val manager = CAS.initialize(activity, "old", CAS.settings, AdType.Banner.flag)
        assertEquals("old", manager.managerID)
        assertSame(manager, CAS.manager)
    }

    @Test
    fun initializationFailsWithoutSettingsOrNetworks() {
        // A configured network that fails to start gives "No network initialized", while an empty
        // network list gives "No network to initialize".
        settings(network("IronSource"))
        initialize()
        assertEquals("false No network initialized", initResult)
        settings()
        initialize()
        assertEquals("false No network to initialize", initResult)
    }

    @Test
    fun validateIntegrationLogsEachProblem() {
        settings(network("AdMob"), network("Yandex"))
        CAS.settings.isTaggedForChildren = null
        CAS.validateIntegration(activity, ContentRating.Children)
        val problems = mutableListOf<String>()
        // The problem list is rebuilt on every poll until the closing "Integration validated" line
        // appears, so it holds the complete set of warnings.
        waitFor {
            problems.clear()
            ShadowLog.getLogsForTag("CAS").filter { it.msg.startsWith("Validation") }.mapTo(problems) { it.msg }
            ShadowLog.getLogsForTag("CAS").any { it.msg == "Integration validated" }
        }
        assertTrue(problems.toString(), problems.any { it.contains("android.permission.INTERNET") })
        assertTrue(problems.toString(), problems.any { it.contains("Yandex adapter is not in the app") })
        assertTrue(problems.toString(), problems.any { it.contains("child-directed") })
        // The exact count of five guards against extra or duplicate warnings beyond the three
        // kinds checked above.
        assertEquals(problems.toString(), 5, problems.size)
    }
}
