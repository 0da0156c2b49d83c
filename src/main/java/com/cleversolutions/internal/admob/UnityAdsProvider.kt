/*
 * Adapts Unity Ads to the mediation provider interface. prepareSettings fills the app ID from
 * GameID, and initMain writes consent flags to MetaData, subscribes to option changes and
 * schedules initialization through CASHandler.main, with this provider as the () -> Unit. The
 * outcome returns through the IUnityAdsInitializationListener callbacks to wrapper.onInitialized.
 * Full-screen agents load with a per-call load listener and register as a global listener only
 * while showing. The banner agent reuses one BannerView until disposal, and disposal happens when
 * the chosen size index changes.
 */
package com.cleversolutions.internal.admob

import android.graphics.Point
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.mediation.IUnityAdsExtendedListener
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.SdkProperties

internal class UnityAdsProvider : MediationProvider, IUnityAdsInitializationListener,
    () -> Unit, AdsSettings.OptionsListener {
    /**
     * Null until initMain runs. Callbacks use ?., so calls that arrive earlier report nothing and
     * invoke does nothing.
     */
    private var wrapper: MediationWrapper? = null

    override fun getVersionAndVerify(): String = SdkProperties.getVersionName()

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(MODE_LOAD)
        if (wrapper.appID.isEmpty()) {
            // Fills appID only when the wrapper has none, and getString supplies a fallback when
            // the GameID setting is absent.
            wrapper.appID = info.getString("GameID", "1384702", "")
        }
    }

    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper
        // Both early returns report failure and skip consent, debug mode and initialization.
        if (wrapper.appID.isEmpty()) return wrapper.onInitialized(false, "Game ID Not Found")

        if (!UnityAds.isSupported()) return wrapper.onInitialized(false, "Not supported for API")

        // GDPR
        val consent = wrapper.settings.consent
        val doNotSell = wrapper.settings.doNotSell
        val meta = MetaData(CASWeakActivity.appContext)
        // Each key is written only for a non-null setting. privacy.consent is the inverse of
        // doNotSell, so doNotSell=true writes false. commit applies both.
        if (consent != null) meta["gdpr.consent"] = consent
        if (doNotSell != null) meta["privacy.consent"] = !doNotSell
        meta.commit()

        // DebugMode
        wrapper.settings.optionChangedEvent.add(this)
        // The subscription covers later changes, while the current debug setting is applied once
        // here.
        onDebugModeChanged(wrapper.settings.debugMode)

        CASHandler.main(0L, this)
    }

    override operator fun invoke() {
        initializeUnityAds()
    }

    @MainThread
    fun initializeUnityAds() {
        // Repeat calls after a successful init send no second initialize and report success at once.
        if (UnityAds.isInitialized()) return onInitializationComplete()
        wrapper?.let {
            it.log("Initialize Unity Ads")
            // This provider is passed as the initialization listener, so onInitializationComplete
            // or onInitializationFailed reports to the wrapper.
            UnityAds.initialize(CASWeakActivity.appContext, it.appID, it.isDemoAdMode, true, this)
        }
    }

    override fun onInitializationComplete() {
        wrapper?.onInitialized(true, "")
    }

    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
        wrapper?.onInitialized(false, message ?: "Unknown")
    }

    /**
     * One agent per placement string. Loading reports through IUnityAdsLoadListener, and show
     * events come through IUnityAdsExtendedListener, which is added in showAd and removed on an
     * error or a finish.
     */
    private class UnityAdsAgent(private val placementId: String) : MediationAgent(),
        IUnityAdsLoadListener, IUnityAdsExtendedListener {
        override fun getVersionInfo(): String = SdkProperties.getVersionName()

        override fun isAdReady(): Boolean = checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return UnityAds.isReady(placementId)
        }

        override fun requestAd() {
            UnityAds.load(placementId, this)
        }

        override fun onUnityAdsAdLoaded(placementId: String?) {
            onAdLoaded()
        }

        override fun onUnityAdsFailedToLoad(placementId: String?) {
            onAdFailedToLoad("No Fill")
        }

        override fun showAd() {
            val activity = CASWeakActivity.get()
            // Throws before any listener is added, so a finishing activity leaves no listener
            // registered.
            if (activity.isFinishing) throw Exception("Target activity is finishing")
            UnityAds.addListener(this)
            UnityAds.show(activity, placementId)
            // Shown is reported right after the show call, since onUnityAdsStart does nothing.
            onAdShown()
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            // Removing the listener first stops later callbacks from reaching this agent.
            UnityAds.removeListener(this)
            showFailed(message ?: "Unknown", 0L)
        }

        /**
         * ERROR reports a show failure without a close. COMPLETED reports completion, then close.
         * SKIPPED or null reports only the close.
         */
        override fun onUnityAdsFinish(id: String?, state: UnityAds.FinishState?) {
            UnityAds.removeListener(this)
            if (state == UnityAds.FinishState.ERROR) {
                showFailed("Ads Finish with error", 0L)
                return
            }
            if (state == UnityAds.FinishState.COMPLETED) {
                onAdCompleted()
            }
            onAdClosed()
        }

        override fun onUnityAdsClick(id: String?) {
            onAdClicked()
        }

        override fun onUnityAdsPlacementStateChanged(placement: String?,
                                                     oldState: UnityAds.PlacementState?,
                                                     newState: UnityAds.PlacementState?) {
        }

        override fun onUnityAdsReady(id: String?) {
        }

        override fun onUnityAdsStart(id: String?) {
        }
    }

    override fun onGDPRStateChanged(consent: Boolean?) {
        // A null consent leaves the value last written to MetaData unchanged.
        if (consent == null) return
        val meta = MetaData(CASWeakActivity.appContext)
        meta["gdpr.consent"] = consent
        meta.commit()
    }

    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        // Same pattern with inversion: doNotSell=false writes privacy.consent=true.
        if (doNotSell == null) return
        val meta = MetaData(CASWeakActivity.appContext)
        meta["privacy.consent"] = !doNotSell
        meta.commit()
    }

    /**
     * Child tagging and mute changes are not forwarded to Unity Ads.
     */
    override fun onTaggedForChildrenChanged(isTaggedForChildren: Boolean?) {
    }

    override fun onMuteAdSoundsChanged(value: Boolean) {
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        UnityAds.setDebugMode(debugMode)
    }

    @Throws(Exception::class)
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // The companion default applies when the setting is absent; for example, a missing
        // inter_PlacementID gives "video".
        val id = info.getString("inter_PlacementID", AGENT_VIDEO, null)
        return UnityAdsAgent(id)
    }

    @Throws(Exception::class)
    override fun initRewarded(info: MediationInfo): MediationAgent {
        val id = info.getString("reward_PlacementID", AGENT_REWARDED_VIDEO, null)
        return UnityAdsAgent(id)
    }

    private class UnityBannerAgent(private val placementId: String) : MediationBannerAgent(),
        BannerView.IListener, () -> Unit {
        private var view: BannerView? = null

        override fun getVersionInfo(): String = SdkProperties.getVersionName()

        override fun requestAd() {
            // The requested size is used directly only if it matched a supported size index;
            // otherwise the closest of 320x50 or 728x90 is chosen, and nothing is requested when
            // neither fits. A change of index disposes the banner of the old size.
            val isSupportedMainSize = loadedSize == size && loadedSizeIndex >= 0
            if (!isSupportedMainSize) {
                // previous is captured first so the index after findClosestSize can be compared
                // with it. A negative result means no supported size fits, and nothing is
                // requested.
                val previous = loadedSizeIndex
                val supportedSizes = arrayOf(Point(320, 50), Point(728, 90))
                if (findClosestSize(supportedSizes) < 0) return
                if (loadedSizeIndex != previous) disposeAd()
            }
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // CASHandler.main runs invoke, which calls loadBanner.
            CASHandler.main(0L, this)
            super.requestAd()
        }

        override fun invoke() {
            loadBanner()
        }

        fun loadBanner() {
            try {
                var banner = view
                // A BannerView is reused across reloads of one size; its size is fixed at creation
                // from loadedSize.
                if (banner == null) {
                    val size = UnityBannerSize(loadedSize.width, loadedSize.height)
                    banner = BannerView(CASWeakActivity.get(), placementId, size)
                    setView(banner)
                }
                // The listener is set on every load, for both new and reused views.
                banner.setListener(this)
                banner.load()
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString())
            }
        }

        /**
         * A null info reports "Unknown error" and NO_FILL reports "No Fill". Other codes send
         * their name and message, for example "NATIVE_ERROR: " followed by the message, with the
         * extra 120f argument.
         */
        override fun onBannerFailedToLoad(bv: BannerView?, errorInfo: BannerErrorInfo?) {
            if (errorInfo == null) onAdFailedToLoad("Unknown error")
            else if (errorInfo.errorCode == BannerErrorCode.NO_FILL) onAdFailedToLoad("No Fill")
            else onAdFailedToLoad("${errorInfo.errorCode.name}: ${errorInfo.errorMessage}", 120f)
        }

        override fun onBannerLoaded(bv: BannerView?) {
            onAdLoaded()
        }

        override fun onBannerLeftApplication(bv: BannerView?) {
        }

        override fun onBannerClick(bv: BannerView?) {
            onAdClicked()
        }

        fun setView(view: BannerView?) {
            this.view = view
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            // The BannerView is destroyed after the base cleanup.
            if (target is BannerView) target.destroy()
        }

        override fun getView(): BannerView? = view

        override fun disposeAd() {
            // Clearing the view makes the next loadBanner build a BannerView sized from the
            // current loadedSize.
            super.disposeAd()
            destroyMainThread(view)
            setView(null)
        }
    }

    @Throws(Exception::class)
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val id = info.getString("banner_PlacementID", AGENT_BANNER, null)
        return UnityBannerAgent(id)
    }

    override fun getRequiredVersion(): String = MIN_SDK_VERSION

    override fun isEarlyInit(): Boolean = false

    /**
     * MODE_LOAD goes to setLoadingModeDefault, and MIN_SDK_VERSION is returned by
     * getRequiredVersion.
     */
    companion object {
        private const val MODE_LOAD = 2
        private const val AGENT_VIDEO = "video"
        private const val AGENT_REWARDED_VIDEO = "rewardedVideo"
        private const val AGENT_BANNER = "banner"
        private const val MIN_SDK_VERSION = "3.5.0"
    }
}
