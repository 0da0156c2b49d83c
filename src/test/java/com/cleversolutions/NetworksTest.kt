/*
 * Runs every supported network through the manager twice, first with its own setting keys and then
 * in demo mode with empty settings. Each pass expects interstitial, rewarded and banner to load,
 * show and close through that network. Further tests cover banners re-created at a new size, and
 * SuperAwesome banners sized from dp on an xxhdpi screen and replaced on refresh. They also cover
 * Kidoz serving after its SDK flag is cleared, and PSVTarget with an empty alias.
 */
package com.cleversolutions

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.kidoz.sdk.api.KidozSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each network, with its own ids and in demo mode, serves its formats through the manager. */
@RunWith(RobolectricTestRunner::class)
class NetworksTest : TestApp() {

    private fun assertServes(net: String, settings: String, bannerSize: AdSize = AdSize.BANNER, interCompletes: Boolean = false) {
        for (demo in listOf(false, true)) {
            // Each pass rewrites the settings before initialize, so the demo pass gets "{}" and
            // must run on demo values alone.
            settings(network(net, if (demo) "{}" else settings))
            val manager = initialize(demo)
            assertEquals("$net demo=$demo", "true null", initResult)
            // Some networks report an interstitial as completed before it closes; interCompletes
            // adds that event to the expected order.
            val completed = if (interCompletes) listOf("Interstitial completed") else emptyList()
            assertEquals(
                listOf("Interstitial loaded $net", "Interstitial shown $net") + completed + "Interstitial closed",
                loadAndShow(manager, AdType.Interstitial)
            )
            // Rewarded is compared as a set, so the order of its four events is not checked.
            assertEquals(
                setOf("Rewarded loaded $net", "Rewarded shown $net", "Rewarded completed", "Rewarded closed"),
                loadAndShow(manager, AdType.Rewarded).toSet()
            )
            val container = showBanner(manager, bannerSize)
            assertEquals(listOf("Banner loaded $net", "Banner shown $net"), heard)
            assertEquals(1, container.childCount)
            // Hiding the banner clears the container before the demo pass.
            manager.hideBanner()
        }
    }

    @Test
    fun adMob() = assertServes("AdMob", """{"banner_AdUnit":"b1","inter_AdUnit":"i1","reward_AdUnit":"r1"}""")

    @Test
    fun adManager() = assertServes("AdManager", """{"banner_AdUnit":"/1/b","inter_AdUnit":"/1/i","reward_AdUnit":"/1/r"}""")

    @Test
    fun ironSource() = assertServes("IronSource", """{"appId":"key","banner_Placement":"B","inter_Id":"1","reward_Id":"2"}""")

    @Test
    fun unity() = assertServes("Unity", """{"GameID":"400","banner_PlacementID":"b","inter_PlacementID":"i","reward_PlacementID":"r"}""", interCompletes = true)

    @Test
    fun appLovin() = assertServes("AppLovin", """{"SDK_KEY":"key","banner_zoneID":"b","inter_zoneID":"i","reward_zoneID":"r"}""")

    @Test
    fun inMobi() = assertServes("InMobi", """{"AccountID":"acc","banner_PlacementID":11,"inter_PlacementID":12,"reward_PlacementID":13}""", interCompletes = true)

    @Test
    fun startApp() = assertServes("StartApp", """{"aplicationID":"200","banner_tag":"b","inter_tag":"i","reward_tag":"r"}""")

    @Test
    fun superAwesome() = assertServes("SuperAwesome", """{"banner_Id":41,"banner_tablet":42,"banner_mpu":43,"inter_Id":44,"reward_Id":45}""")

    @Test
    fun vungle() = assertServes("Vungle", """{"ApplicationID":"app","banner_PlacementID":"B","banner_MREC":"M","inter_PlacementID":"I","reward_PlacementID":"BARR-4"}""", interCompletes = true)

    @Test
    fun chartboost() = assertServes("Chartboost", """{"AppID":"app","AppSignature":"sig","BannerLoc":"B","InterLoc":"I","RewardedLoc":"R"}""")

    @Test
    fun kidoz() = assertServes("Kidoz", """{"AppID":"pub","Token":"token"}""")

    @Test
    fun adColony() = assertServes("AdColony", """{"appId":"app","banner_Id":"vzb","inter_Id":"vzi","reward_Id":"vzr"}""")

    @Test
    fun lastPage() = assertServes("LastPage", "{}")

    /**
     * PSVTarget reads alias and suffix into its TargetAdKit.
     */
    @Test
    fun psvTarget() = assertServes("PSVTarget", """{"alias":"unit","suffix":"own"}""")

    @Test
    fun bannerShownAtAnotherSizeGetsAViewOfThatSize() {
        // Each of these networks must give a new banner view when the size changes to LEADERBOARD,
        // as TargetBannerAgent does by destroying and recreating its view.
        for (net in listOf("AppLovin", "InMobi", "Unity", "PSVTarget")) {
            settings(network(net))
            val manager = initialize(demo = true)
            val first = showBanner(manager).getChildAt(0)
            manager.hideBanner()
            val second = showBanner(manager, AdSize.LEADERBOARD)
            assertEquals(listOf("Banner loaded $net", "Banner shown $net"), heard)
            assertNotSame(net, first, second.getChildAt(0))
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun superAwesomeBannerIsSizedInDpAndReplacedOnRefresh() {
        CAS.settings.bannerRefreshInterval = 20
        settings(network("SuperAwesome"))
        val manager = initialize(demo = true)
        val container = showBanner(manager)
        assertEquals(AdSize.BANNER.widthPixels(activity), container.getChildAt(0).layoutParams.width)
        heard.clear()
        waitFor { "Banner loaded SuperAwesome" in heard }
        // After a refresh the container still holds one child, so the old view was replaced rather
        // than added to.
        assertEquals(1, container.childCount)
        manager.hideBanner()
        assertEquals(0, container.childCount)
    }

    @Test
    fun kidozInterstitialThatStartsTheSdkItselfIsServed() {
        settings(network("Kidoz"))
        val manager = initialize(demo = true)
        // Clears KidozSDK's initialised flag reflectively, so the interstitial has to start the
        // SDK itself.
        KidozSDK::class.java.getDeclaredField("initialised").apply { isAccessible = true }.setBoolean(null, false)
        assertEquals(
            listOf("Interstitial loaded Kidoz", "Interstitial shown Kidoz", "Interstitial closed"),
            loadAndShow(manager, AdType.Interstitial)
        )
    }

    @Test
    fun psvTargetWithoutAliasServesNoBanner() {
        // With an empty alias the banner ends in a No Fill.
        settings(network("PSVTarget", """{"alias":""}"""))
        showBanner(initialize())
        assertEquals(listOf("Banner failed No Fill"), heard)
    }
}
