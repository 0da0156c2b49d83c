/*
 * Feeds each provider's own SDK error objects or codes straight into its listener and checks what
 * the agent reports. Each recorded failure reads as the message followed by the retry delay, e.g.
 * "No Fill 10.0". Several SDK error types are built reflectively through their declared
 * constructors. The main looper is drained after some agents are created so that queued work has
 * run before errors are sent. Together the cases show which codes count as No Fill and which get
 * longer delays such as 120.0 or 300.0.
 */
package com.cleversolutions

import android.os.Looper
import android.view.ViewGroup
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Model.CBError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.internal.admob.AdMobProvider
import com.cleversolutions.internal.admob.AppLovinProvider
import com.cleversolutions.internal.admob.ChartboostMediation
import com.cleversolutions.internal.admob.InMobiProvider
import com.cleversolutions.internal.admob.IronSourceProvider
import com.cleversolutions.internal.admob.UnityAdsProvider
import com.cleversolutions.internal.admob.VungleProvider
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.google.android.gms.ads.LoadAdError
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The SDK errors each provider turns into "No Fill" and into retry delays. */
@RunWith(RobolectricTestRunner::class)
class ErrorMappingTest : TestApp() {
    /**
     * The demo flag is false, so the agent reads the JSON given here rather than demo values.
     */
    private fun info(settings: String) = MediationInfo("Net", "Net", settings, false)

    /**
     * Builds the status reflectively through the constructor that takes a StatusCode, made
     * accessible first.
     */
    private fun inMobiStatus(code: InMobiAdRequestStatus.StatusCode) =
        InMobiAdRequestStatus::class.java.getDeclaredConstructor(InMobiAdRequestStatus.StatusCode::class.java)
            .apply { isAccessible = true }.newInstance(code)

    @Test
    fun adMobNoFillIsCode3() {
        val agent = AdMobProvider().initInterstitial(info("""{"inter_AdUnit":"i"}"""))
        val failures = failuresOf(agent)
        // AdMob code 3 becomes "No Fill" and any other code keeps the SDK's message; both wait
        // 10.0.
        AdMobProvider.AdMobListener(agent).onAdFailedToLoad(LoadAdError(3, "no ad"))
        AdMobProvider.AdMobListener(agent).onAdFailedToLoad(LoadAdError(0, "Internal"))
        assertEquals(listOf("No Fill 10.0", "Internal 10.0"), failures)
    }

    @Test
    fun appLovinCodesGiveTheirDelays() {
        val agent = MediationBannerAgent()
        val failures = failuresOf(agent)
        // Invalid zone, disabled SDK and invalid response wait 120.0, 204 is No Fill at 60.0, no
        // network waits 10.0, and an unknown code such as 5 falls back to UNSPECIFIED_ERROR plus
        // the code at 10.0.
        for (code in listOf(-7, -22, -103, -800, 204, 5)) AppLovinProvider().reportFailure(agent, code)
        assertEquals(
            listOf("Invalid Zone 120.0", "SDK Disabled 120.0", "No net 10.0", "Invalid response or wrong OS 120.0", "No Fill 60.0", "UNSPECIFIED_ERROR 5 10.0"),
            failures
        )
    }

    @Test
    fun ironSourceCodesGiveNoFillOrDelays() {
        val provider = IronSourceProvider()
        val failures = failuresOf(provider.initInterstitial(info("""{"inter_Id":"7"}""")))
        // Drains the main looper so any work queued during setup has run before the failure
        // callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle()
        // Callbacks are matched by the instance id "7" from the settings. Codes 509 and 1004 are
        // No Fill, 520 becomes "No Internet", 527 keeps its message but waits 120.0, and the rest
        // keep their message at 10.0.
        for (code in listOf(509, 1004, 600, 520, 527, 1)) provider.onInterstitialAdLoadFailed("7", IronSourceError(code, "e$code"))
        assertEquals(listOf("No Fill 10.0", "No Fill 10.0", "e600 10.0", "No Internet 10.0", "e527 120.0", "e1 10.0"), failures)
    }

    @Test
    fun unityBannerNoFill() {
        val banner = UnityAdsProvider().initBanner(info("""{"banner_PlacementID":"b"}"""))
        val failures = failuresOf(banner)
        val error = BannerErrorInfo::class.java.getDeclaredConstructor(String::class.java, BannerErrorCode::class.java)
            .apply { isAccessible = true }.newInstance("none", BannerErrorCode.NO_FILL)
        (banner as BannerView.IListener).onBannerFailedToLoad(null, error)
        // A null error info is reported as "Unknown error" instead of throwing.
        banner.onBannerFailedToLoad(null, null)
        assertEquals(listOf("No Fill 10.0", "Unknown error 10.0"), failures)
    }

    @Test
    fun inMobiStatusesGiveNoFillOrDelays() {
        val agent = InMobiProvider().initInterstitial(info("""{"inter_PlacementID":5}"""))
        val failures = failuresOf(agent)
        // Every status code is sent but only four failures are expected, so any other code must
        // produce no failure report; the frequency and GDPR errors wait 5.0.
        for (code in InMobiAdRequestStatus.StatusCode.values()) InMobiProvider().onRequestFailed(agent, inMobiStatus(code))
        assertEquals(
            listOf("No Fill 10.0", "The Ad Request cannot be done so frequently 5.0", "Poor internet connection 10.0", "Is not GDPR compliant 5.0"),
            failures
        )
    }

    @Test
    fun inMobiRtbBannerFetchesAFreshBidAfterAFailedLoad() {
        settings(network("LastPage"))
        initialize()
        val provider = InMobiProvider()
        // Sets the bannerRtb field reflectively, so the banner built next is created with it on.
        InMobiProvider::class.java.getDeclaredField("bannerRtb").apply { isAccessible = true }.setBoolean(provider, true)
        val banner = provider.initBanner(info("""{"banner_rtb":11}"""))
        val failures = failuresOf(banner)
        banner.requestAd()
        shadowOf(Looper.getMainLooper()).idle()
        // The agent's listener field is read so the failure can be fed the InMobiBanner held
        // inside the agent's view.
        val listener = banner.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(banner) as BannerAdEventListener
        listener.onAdLoadFailed((banner.getView() as ViewGroup).getChildAt(0) as InMobiBanner, inMobiStatus(InMobiAdRequestStatus.StatusCode.NO_FILL))
        banner.requestAd()
        shadowOf(Looper.getMainLooper()).idle()
        // The second request repeats the "Wait continue 0.0" step after the No Fill instead of
        // stopping on the failed load.
        assertEquals(listOf("Wait continue 0.0", "No Fill 10.0", "Wait continue 0.0"), failures)
    }

    @Test
    fun chartboostCacheErrors() {
        val provider = ChartboostMediation()
        val inter = failuresOf(provider.initInterstitial(info("""{"InterLoc":"I"}""")))
        shadowOf(Looper.getMainLooper()).idle()
        // Chartboost callbacks are matched by location, here "I" from InterLoc; NO_AD_FOUND is No
        // Fill and a null error is "Unknown error".
        provider.didFailToLoadInterstitial("I", CBError.CBImpressionError.NO_AD_FOUND)
        provider.didFailToLoadInterstitial("I", null)
        assertEquals(listOf("No Fill 10.0", "Unknown error 10.0"), inter)

        val banner = provider.initBanner(info("""{"BannerLoc":"B"}"""))
        val failures = failuresOf(banner)
        (banner as ChartboostBannerListener).onAdCached(null, ChartboostCacheError(ChartboostCacheError.Code.BANNER_DISABLED))
        // A disabled banner gets the longest delay seen in these tests, 300.0.
        assertEquals(listOf("Disabled 300.0"), failures)
    }

    @Test
    fun vungleCode1IsNoFill() {
        val banner = VungleProvider().initBanner(info("""{"banner_PlacementID":"B","banner_MREC":"M"}"""))
        val failures = failuresOf(banner)
        (banner as LoadAdCallback).onError("B", VungleException(1))
        (banner as LoadAdCallback).onError("other", VungleException(1))
        // Only the error for placement "B" reaches the agent; an error for another placement id is
        // ignored.
        assertEquals(listOf("No Fill 10.0"), failures)
    }

    @Test
    fun startAppErrorHolding204IsNoFill() {
        // With these settings the StartApp interstitial fails to load, and the log line confirms
        // the failure is reported as No Fill.
        settings(network("StartApp", """{"aplicationID":"200","inter_tag":" "}"""))
        loadAndShow(initialize(), AdType.Interstitial)
        assertEquals(true, ShadowLog.getLogsForTag("CAS").any { it.msg == "StartApp Interstitial: Failed to load: No Fill" })
    }
}
