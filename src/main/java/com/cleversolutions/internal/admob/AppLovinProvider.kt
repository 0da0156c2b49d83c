/*
 * Adapts the AppLovin SDK to the mediation framework. The provider reads the SDK key and zone IDs
 * from mediation info, builds one SDK instance with sound, logging and privacy settings, and
 * reports initialization back to the wrapper. Three inner agents, for interstitial, banner and
 * rewarded formats, share the provider's sdk field, so initMain must set it before any agent
 * requests an ad, or their non-null assertions throw. Each agent turns AppLovin load, display,
 * click and playback callbacks into the framework's loaded, shown, clicked, closed and completed
 * calls, and sends load errors through reportFailure.
 */
package com.cleversolutions.internal.admob

import android.graphics.Point
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASWeakActivity

class AppLovinProvider : MediationProvider, AdsSettings.OptionsListener,
    AppLovinSdk.SdkInitializationListener {

    /**
     * Kept from initMain so the asynchronous SDK initialization callback can report back; null
     * until initMain runs.
     */
    private var wrapper: MediationWrapper? = null
    /**
     * Created once in initMain. Agents assert it non-null, while the option callbacks use safe
     * calls and do nothing while it is still null.
     */
    private var sdk: AppLovinSdk? = null

    /**
     * An empty zone ID makes requestAd ask for the plain interstitial size instead of a zone-based
     * ad.
     */
    private inner class InterstitialAgent(private val zoneId: String) : MediationAgent(),
        AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

        /**
         * The last received ad, which showAd renders; cleared on a load failure so isAdCached
         * turns false.
         */
        private var ad: AppLovinAd? = null

        override fun isAdCached(): Boolean {
            // Both the held ad and the base class's own check must pass.
            return ad != null && super.isAdCached()
        }

        override fun requestAd() {
            if (zoneId.isEmpty()) {
                sdk!!.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
            } else {
                sdk!!.adService.loadNextAdForZoneId(zoneId, this)
            }
        }

        override fun showAd() {
            // A new interstitial view is created on every show, and listeners are attached before
            // rendering so display and click callbacks reach this agent.
            val interstitialAd = AppLovinInterstitialAd.create(sdk, CASWeakActivity.appContext)
            interstitialAd.setAdClickListener(this)
            interstitialAd.setAdDisplayListener(this)
            interstitialAd.showAndRender(ad)
        }

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        override fun adReceived(ad: AppLovinAd?) {
            this.ad = ad
            onAdLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            ad = null
            reportFailure(this, errorCode)
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }
    }

    private inner class BannerAgent(private val zoneId: String) : MediationBannerAgent(),
        AppLovinAdClickListener, AppLovinAdLoadListener {

        private var adView: AppLovinAdView? = null

        /**
         * Maps the index chosen from the 320x50 and 728x90 list: 0 gives BANNER and 1 gives
         * LEADER. Any other index throws.
         */
        private fun selectAdSize(): AppLovinAdSize {
            return when (loadedSizeIndex) {
                0 -> AppLovinAdSize.BANNER
                1 -> AppLovinAdSize.LEADER
                else -> throw Exception("Wrong size")
            }
        }

        override fun requestAd() {
            // A new closest size is searched only when the requested size differs from the loaded
            // one or no size index is loaded yet; a negative index means neither 320x50 nor 728x90
            // fits, so no request is made. A change of index disposes the ad and view of the old
            // size, so the new ad gets a view of its own size.
            if (loadedSize != size || loadedSizeIndex < 0) {
                // Remembered so a newly found index can be compared with the one in use.
                val previous = loadedSizeIndex
                val index = findClosestSize(arrayOf(Point(320, 50), Point(728, 90)))
                if (index < 0) {
                    return
                }
                if (index != previous) disposeAd()
            }
            // If the base class already reports an ad ready, loading is reported at once and no
            // new SDK request is made.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            if (zoneId.isEmpty()) {
                sdk!!.adService.loadNextAd(selectAdSize(), this)
            } else {
                sdk!!.adService.loadNextAdForZoneId(zoneId, this)
            }
            // The base request step runs only after the SDK load has been issued; the early
            // returns above skip it.
            super.requestAd()
        }

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        override fun failedToReceiveAd(errorCode: Int) {
            reportFailure(this, errorCode)
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        override fun adReceived(ad: AppLovinAd?) {
            // A null ad is reported as a load failure rather than rendered.
            if (ad == null) {
                onAdFailedToLoad("Ad lost view")
                return
            }
            try {
                // The view is created on the first received ad and kept across reloads at the size
                // selected then; disposeAd clears it, so the next ad builds a fresh view.
                var adView = getView()
                if (adView == null) {
                    adView = AppLovinAdView(sdk, selectAdSize(), CASWeakActivity.appContext)
                    adView.setAdClickListener(this)
                    setAdView(adView)
                }
                adView.renderAd(ad)
                onAdLoaded()
            } catch (ex: Throwable) {
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun showAd() {
            // The view resumes after the base show step. The assertion needs a view, which exists
            // only after an ad was received.
            super.showAd()
            getView()!!.resume()
        }

        override fun hideAd() {
            // The view pauses before the base hide step; this is skipped when no view exists.
            getView()?.pause()
            super.hideAd()
        }

        /**
         * Only targets that are an AppLovinAdView are destroyed here; the base class handles the
         * rest.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            (target as? AppLovinAdView)?.destroy()
        }

        fun setAdView(adView: AppLovinAdView?) {
            this.adView = adView
        }

        override fun getView(): AppLovinAdView? {
            return adView
        }

        override fun disposeAd() {
            // The old view is passed on for destruction before the field is cleared. Clearing it
            // makes the next adReceived build a new view.
            super.disposeAd()
            destroyMainThread(getView())
            setAdView(null)
        }
    }

    private inner class RewardedAgent(private val zoneId: String) : MediationAgent(),
        AppLovinAdVideoPlaybackListener, AppLovinAdLoadListener, AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        /**
         * Created on the first request and reused for later preloads; its readiness flag drives
         * isAdCached.
         */
        private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

        override fun isAdCached(): Boolean {
            return incentivizedAd?.isAdReadyToDisplay == true && super.isAdCached()
        }

        override fun requestAd() {
            if (incentivizedAd == null) {
                incentivizedAd = if (zoneId.isEmpty()) {
                    AppLovinIncentivizedInterstitial.create(sdk)
                } else {
                    AppLovinIncentivizedInterstitial.create(zoneId, sdk)
                }
            }
            incentivizedAd!!.preload(this)
        }

        override fun showAd() {
            // No reward listener is passed. Completion is reported from videoPlaybackEnded
            // instead.
            incentivizedAd!!.show(CASWeakActivity.appContext, null, this, this, this)
        }

        override fun getVersionInfo(): String {
            return AppLovinSdk.VERSION
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
        }

        override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
            // Only a full watch counts as completion and percentViewed is ignored, so a video
            // stopped at 99 percent reports no completion.
            if (fullyWatched) {
                onAdCompleted()
            }
        }

        override fun adClicked(ad: AppLovinAd?) {
            onAdClicked()
        }

        override fun adReceived(ad: AppLovinAd?) {
            onAdLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            reportFailure(this, errorCode)
        }

        override fun adDisplayed(ad: AppLovinAd?) {
            onAdShown()
        }

        override fun adHidden(ad: AppLovinAd?) {
            onAdClosed()
        }
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
        // A key already on the wrapper wins; only an empty one is replaced by the SDK_KEY value
        // from the mediation info.
        if (wrapper.appID.isEmpty()) {
            wrapper.appID = info.getString(
                "SDK_KEY",
                "YOUR_APPLOVIN_SDK_KEY",
                ""
            )
        }
    }

    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper
        // Without a key, initialization fails at once and no SDK instance is created, so sdk stays
        // null.
        if (wrapper.appID.isEmpty()) {
            wrapper.onInitialized(false, "SDK Key Not found")
            return
        }
        val context = CASWeakActivity.appContext
        // Registering before the current values are applied routes later option changes to the
        // callbacks below.
        wrapper.settings.optionChangedEvent.add(this)
        // Options that are null are skipped, so only values the app has set reach the privacy
        // settings here.
        wrapper.settings.consent?.let {
            onGDPRStateChanged(it)
        }
        wrapper.settings.doNotSell?.let {
            onCCPAStateChanged(it)
        }
        wrapper.settings.isTaggedForChildren?.let {
            onTaggedForChildrenChanged(it)
        }
        val config = AppLovinSdkSettings()
        config.setMuted(wrapper.settings.mutedAdSounds)
        config.setVerboseLogging(wrapper.settings.debugMode)
        if (wrapper.settings.testDeviceIDs.isNotEmpty()) {
            config.setTestDeviceAdvertisingIds(wrapper.settings.testDeviceIDs.toList())
        }
        // The settings object carries muting, verbose logging and test device IDs into
        // getInstance. Initialization finishes asynchronously in onSdkInitialized.
        sdk = AppLovinSdk.getInstance(wrapper.appID, config, context)
        sdk!!.initializeSdk(this)
    }

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        // Success is always reported; the configuration argument is not examined.
        wrapper?.onInitialized(true, "")
    }

    override fun onDebugModeChanged(isDebug: Boolean) {
        sdk?.settings?.setVerboseLogging(isDebug)
    }

    override fun onGDPRStateChanged(isConsentAllowed: Boolean?) {
        // Unknown consent (null) is treated as no consent.
        AppLovinPrivacySettings.setHasUserConsent(isConsentAllowed == true, CASWeakActivity.appContext)
    }

    override fun onCCPAStateChanged(isDoNotSell: Boolean?) {
        // Here null counts as do-not-sell, so only an explicit false allows sale.
        AppLovinPrivacySettings.setDoNotSell(isDoNotSell != false, CASWeakActivity.appContext)
    }

    override fun onTaggedForChildrenChanged(isTaggedForChildren: Boolean?) {
        // Null counts as not age restricted.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isTaggedForChildren == true, CASWeakActivity.appContext)
    }

    override fun onMuteAdSoundsChanged(isMutedAdSounds: Boolean) {
        sdk?.settings?.isMuted = isMutedAdSounds
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return InterstitialAgent(info.getString("inter_zoneID", "YOUR_INTER_ZONE_ID", ""))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return RewardedAgent(info.getString("reward_zoneID", "YOUR_REWARD_ZONE_ID", ""))
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // The banner lookup uses an empty placeholder, unlike the interstitial and rewarded zone
        // keys.
        return BannerAgent(info.getString("banner_zoneID", "", ""))
    }

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override fun getRequiredVersion(): String {
        return "9.14.8"
    }

    override fun isEarlyInit(): Boolean {
        return false
    }

    // Maps AppLovin error codes to a failure message and retry delay
    fun reportFailure(agent: MediationAgent, errorCode: Int) {
        // Configuration and response errors pass a delay of 120 and no fill passes 60, so 204
        // calls onAdFailedToLoad("No Fill", 60f). Network, timeout and unknown codes pass no
        // delay, so the agent's default applies. Unknown codes keep the number in the message, so
        // -1 gives "UNSPECIFIED_ERROR -1".
        when(errorCode) {
            -7 -> agent.onAdFailedToLoad("Invalid Zone", 120f)
            -22 -> agent.onAdFailedToLoad("SDK Disabled", 120f)
            -103 -> agent.onAdFailedToLoad("No net")
            -102 -> agent.onAdFailedToLoad("Fetch ad timeout")
            -800 -> agent.onAdFailedToLoad("Invalid response or wrong OS",
                120f)
            -900 -> agent.onAdFailedToLoad("Invalid URL",
                120f)
            204 -> agent.onAdFailedToLoad("No Fill",
                60f)
            else -> agent.onAdFailedToLoad("UNSPECIFIED_ERROR $errorCode")
        }
    }
}
