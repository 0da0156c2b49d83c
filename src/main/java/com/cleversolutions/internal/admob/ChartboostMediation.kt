/*
 * Bridges the Chartboost SDK into the CAS mediation layer. prepareSettings resolves the app ID and
 * signature. initMain then starts the SDK with them, makes this object the global delegate, and
 * pushes the privacy and debug options. Interstitial and rewarded agents sit in maps keyed by
 * location, and the delegate callbacks, which carry only a location string, are routed through
 * those maps to the matching agent. Banners skip the delegate: each BannerAgent owns a
 * ChartboostBanner inside a FrameLayout and listens to it directly, and with automatic caching
 * off, ads load only when an agent's requestAd asks.
 */
package com.cleversolutions.internal.admob

import android.os.Build
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.chartboost.sdk.Libraries.CBLogging
import com.chartboost.sdk.Model.CBError
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.GDPR
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import java.util.concurrent.atomic.AtomicBoolean

internal class ChartboostMediation : ChartboostDelegate(),
    MediationProvider, AdsSettings.OptionsListener {

    /**
     * Set only once initMain passes the version check; didInitialize uses it to report delayed
     * completion, so a callback before then does nothing.
     */
    private var wrapper: MediationWrapper? = null
    /**
     * Filled by prepareSettings and read by initMain; if it is empty, initialization fails with
     * "App ID not found".
     */
    private var appSignature = ""
    /**
     * Keyed by placement location, so a second agent with the same location replaces the first and
     * only the last one gets callbacks. Writes happen on the main thread through CASHandler.main.
     */
    private val interstitialAgents = LinkedHashMap<String, InterstitialAgent>()
    private val rewardedAgents = LinkedHashMap<String, RewardedAgent>()
    override fun isEarlyInit(): Boolean = true
    override fun getRequiredVersion(): String = "8.1.0"

    override fun getVersionAndVerify(): String {
        return Chartboost.getSDKVersion()
    }

    /**
     * The loading mode default is applied first, then the method returns early when both
     * credentials are already known, so repeat calls keep them. Demo mode uses fixed built-in
     * credentials; otherwise both values come from the "AppID" and "AppSignature" settings keys
     * and default to empty.
     */
    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(2)
        if (wrapper.appID.isNotEmpty() && this.appSignature.isNotEmpty()) return
        if (info.isDemo) {
            wrapper.appID = "4f7b433509b6025804000002"
            this.appSignature = "dd2d41b69ac01b80f443f5b6cf06096d457f82bd"
            return
        }
        info.readSettings().run {
            wrapper.appID = optString("AppID", "")
            this@ChartboostMediation.appSignature = optString("AppSignature", "")
        }
    }

    override fun initMain(wrapper: MediationWrapper) {
        // Below Lollipop this reports failure without storing the wrapper, so a later
        // didInitialize cannot reach it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            wrapper.onInitialized(false, "Not supported below LOLLIPOP")
            return
        }
        this.wrapper = wrapper
        if (wrapper.appID.isEmpty() || this.appSignature.isEmpty()) {
            wrapper.onInitialized(false, "App ID not found")
            return
        }
        // Registers for option changes, then applies the current consent and do-not-sell values at
        // once so the SDK starts with them.
        wrapper.settings.optionChangedEvent.add(this)
        onGDPRStateChanged(wrapper.settings.consent)
        onCCPAStateChanged(wrapper.settings.doNotSell)

        val framework = wrapper.settings.pluginPlatformName
        // The framework is reported only for "Unity" with a known version; other platforms are not
        // reported at all.
        if (framework != null) {
            val version = wrapper.settings.pluginPlatformVersion
            if (version != null && framework == "Unity") {
                Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, version)
            }
        }

        Chartboost.startWithAppId(CASWeakActivity.appContext, wrapper.appID, this.appSignature)
        Chartboost.setDelegate(this)
        Chartboost.setMediation(
            Chartboost.CBMediation.CBMediationOther,
            Chartboost.getSDKVersion(), CAS.SDKVersion
        )
        // Turned off here and again in didInitialize, so caching happens only through explicit
        // cache calls from the agents.
        Chartboost.setAutoCacheAds(false)
        onDebugModeChanged(wrapper.settings.debugMode)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // The location comes from the "BannerLoc" setting and falls back to "Default".
        return BannerAgent(info.getString("BannerLoc", "Default", "Default"))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val agent = InterstitialAgent(info.getString("InterLoc", "Default", "Default"))
        // Registration is posted to the main thread, so the map may not hold the agent yet when
        // this method returns.
        CASHandler.main { interstitialAgents[agent.location] = agent }
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val agent = RewardedAgent(info.getString("RewardedLoc", "Default", "Default"))
        CASHandler.main { rewardedAgents[agent.location] = agent }
        return agent
    }

    override fun onDebugModeChanged(value: Boolean) {
        Chartboost.setLoggingLevel(if (value) CBLogging.Level.ALL else CBLogging.Level.NONE)
    }

    override fun onTaggedForChildrenChanged(value: Boolean?) {
    }

    override fun onMuteAdSoundsChanged(value: Boolean) {
        // Not supported
    }

    /**
     * A null value clears any stored "gdpr" consent; true maps to behavioral and false to
     * non-behavioral.
     */
    override fun onGDPRStateChanged(value: Boolean?) {
        val context = CASWeakActivity.appContext
        if (value == null)
            Chartboost.clearDataUseConsent(context, "gdpr")
        else
            Chartboost.addDataUseConsent(context, GDPR(
                if (value) GDPR.GDPR_CONSENT.BEHAVIORAL
                else GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            ))
    }

    /**
     * The value means do-not-sell: true gives opt-out of sale and false gives opt-in; null clears
     * the "us_privacy" entry.
     */
    override fun onCCPAStateChanged(value: Boolean?) {
        val context = CASWeakActivity.appContext
        if (value == null)
            Chartboost.clearDataUseConsent(context, "us_privacy")
        else
            Chartboost.addDataUseConsent(context, CCPA(
                if (value) CCPA.CCPA_CONSENT.OPT_OUT_SALE
                else CCPA.CCPA_CONSENT.OPT_IN_SALE
            ))
    }

    override fun didInitialize() {
        // Disable automatic cache
        Chartboost.setAutoCacheAds(false)
        // Finishes the initialization started in initMain; does nothing if no wrapper was stored.
        wrapper?.onInitializeDelayed()
    }

    override fun didCacheInterstitial(location: String?) {
        // Callbacks for unknown or null locations are dropped by the map lookup.
        interstitialAgents[location]?.onAdLoaded()
    }

    override fun didClickInterstitial(location: String?) {
        interstitialAgents[location]?.onAdClicked()
    }

    override fun didCloseInterstitial(location: String?) {
        interstitialAgents[location]?.onAdClosed()
    }

    override fun didCompleteInterstitial(location: String?) {
    }

    override fun didDismissInterstitial(location: String?) {
        interstitialAgents[location]?.onAdClosed()
    }

    /**
     * NO_AD_FOUND is reported as "No Fill"; any other error is reported by its enum name, or as
     * null when the error is null.
     */
    override fun didFailToLoadInterstitial(location: String?, error: CBError.CBImpressionError?) {
        interstitialAgents[location]?.onAdFailedToLoad(
            if (error == CBError.CBImpressionError.NO_AD_FOUND) "No Fill" else error?.name
        )
    }

    override fun didDisplayInterstitial(location: String?) {
        interstitialAgents[location]?.onAdShown()
    }

    override fun willDisplayInterstitial(location: String?) {
    }

    override fun didCacheRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdLoaded()
    }

    override fun didClickRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdClicked()
    }

    override fun didCloseRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdClosed()
    }

    override fun didDismissRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdClosed()
    }

    /**
     * The reward amount is ignored; only completion is passed on.
     */
    override fun didCompleteRewardedVideo(location: String?, reward: Int) {
        rewardedAgents[location]?.onAdCompleted()
    }

    override fun didFailToLoadRewardedVideo(location: String?, error: CBError.CBImpressionError?) {
        rewardedAgents[location]?.onAdFailedToLoad(
            if (error == CBError.CBImpressionError.NO_AD_FOUND) "No Fill" else error?.name
        )
    }

    override fun didDisplayRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdShown()
    }

    override fun willDisplayVideo(location: String?) {
    }

    /**
     * One agent per location. Readiness is checked on the main thread through
     * Chartboost.hasInterstitial, and load results come back through the delegate methods above
     * rather than from the agent.
     */
    private class InterstitialAgent(
        val location: String
    ) : MediationAgent() {

        override fun getVersionInfo(): String = Chartboost.getSDKVersion()

        override fun isAdReady(): Boolean = checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasInterstitial(location)
        }

        override fun requestAd() {
            // An ad that is already cached is reported at once instead of being cached again.
            if (isAdReady()) onAdLoaded()
            else Chartboost.cacheInterstitial(location)
        }

        override fun showAd() {
            Chartboost.showInterstitial(location)
        }
    }

    /**
     * Same flow as InterstitialAgent but with the rewarded-video calls; completion arrives through
     * didCompleteRewardedVideo.
     */
    private class RewardedAgent(
        val location: String
    ) : MediationAgent() {

        override fun getVersionInfo(): String = Chartboost.getSDKVersion()

        override fun isAdReady(): Boolean = checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasRewardedVideo(location)
        }

        override fun requestAd() {
            if (isAdReady()) onAdLoaded()
            else Chartboost.cacheRewardedVideo(location)
        }

        override fun showAd() {
            Chartboost.showRewardedVideo(location)
        }
    }

    /**
     * Serves as its own load task (invoke, posted to the main thread) and its own banner listener.
     * The flow runs requestAd, then invoke builds and caches a banner, then onAdCached, then
     * onAdLoaded sets showPending, then showAd calls show once.
     */
    private class BannerAgent(
        private val location: String
    ) : MediationBannerAgent(), () -> Unit,
        ChartboostBannerListener {

        /**
         * Container returned to the host as the ad view; each banner is added into it, centered
         * horizontally.
         */
        private val view = FrameLayout(CASWeakActivity.appContext)

        override fun getView() = view

        private var banner: ChartboostBanner? = null
        /**
         * True between a successful load and the next showAd, so show() runs once per loaded ad.
         */
        private var showPending = false
        /**
         * Makes sure only the first cache result per banner is handled; it is reset when a banner
         * is destroyed so the next one can report.
         */
        private val cacheResponded = AtomicBoolean(false)

        override fun getVersionInfo(): String = Chartboost.getSDKVersion()

        /**
         * Errors during teardown are logged and swallowed so that a new banner can still be
         * created.
         */
        private fun destroyBanner() {
            try {
                banner?.let {
                    onDestroyMainThread(it)
                    banner = null
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catched Chartboost destroy", e)
            }
        }

        /**
         * Detaches the banner, removes it from the container and resets cacheResponded before the
         * base class destroys the container.
         */
        override fun onDestroyMainThread(view: Any) {
            if (view is ChartboostBanner) {
                view.detachBanner()
                this.view.removeView(view)
            }
            cacheResponded.set(false)
            super.onDestroyMainThread(this.view)
        }

        override fun disposeAd() {
            destroyMainThread(banner)
            banner = null
            super.disposeAd()
        }

        /**
         * Counts as cached only while a banner object exists and the base class also reports
         * cached.
         */
        override fun isAdCached(): Boolean = banner != null && super.isAdCached()

        /**
         * There are three cases. A ready ad is reported loaded and returns without calling the
         * base class. A banner that has not yet answered its cache is failed as "No Fill".
         * Otherwise invoke is posted to the main thread with zero delay. The last two cases both
         * reach super.requestAd.
         */
        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            } else if (banner != null && !cacheResponded.get()) {
                onAdFailedToLoad("No Fill")
            } else {
                CASHandler.main(0L, this)
            }
            super.requestAd()
        }

        override fun invoke() {
            // Indexes 0, 1 and 2 map to standard, leaderboard and medium; any other index throws
            // before the old banner is destroyed.
            val size = when (loadedSizeIndex) {
                0 -> BannerSize.STANDARD
                1 -> BannerSize.LEADERBOARD
                2 -> BannerSize.MEDIUM
                else -> throw Exception("Wrong size")
            }
            val context = CASWeakActivity.appContext
            // The old banner is destroyed first, which also resets cacheResponded for the new one.
            destroyBanner()
            try {
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                val banner = ChartboostBanner(context, location, size, this)
                this.banner = banner
                // Automatic refresh is turned off on the banner itself.
                banner.setAutomaticallyRefreshesContent(false)
                view.addView(banner, layoutParams)
                banner.cache()
            } catch (e: Throwable) {
                // Any failure while creating or caching removes the partial banner and reports the
                // exception text as the load error.
                destroyBanner()
                onAdFailedToLoad(e.toString())
            }
        }

        override fun showAd() {
            super.showAd()
            if (showPending) {
                showPending = false
                banner!!.show()
            }
        }

        override fun onRefreshed(): Float {
            return 10f
        }

        override fun onAdCached(cacheEvent: ChartboostCacheEvent?, error: ChartboostCacheError?) {
            // getAndSet lets the first result win; later results for the same banner are ignored.
            if (cacheResponded.getAndSet(true)) return
            if (error == null) {
                onAdLoaded()
            } else {
                // A failed banner is disposed before the failure is reported, so the next request
                // builds a new one.
                disposeAd()
                when (error.code) {
                    ChartboostCacheError.Code.NO_AD_FOUND -> onAdFailedToLoad("No Fill")
                    ChartboostCacheError.Code.BANNER_DISABLED -> onAdFailedToLoad("Disabled", 300f)
                    else -> onAdFailedToLoad(error.code.name)
                }
            }
        }

        override fun onAdClicked(
            clickEvent: ChartboostClickEvent?, error: ChartboostClickError?
        ) {
            // Failed clicks are only logged as warnings, not reported as clicks.
            if (error == null) {
                onAdClicked()
            } else {
                warning("Click failed: " + error.code.name)
            }
        }

        override fun onAdLoaded() {
            showPending = true
            super.onAdLoaded()
        }

        override fun onAdShown(showEvent: ChartboostShowEvent?, error: ChartboostShowError?) {
            // Successful shows produce no event here. Errors other than INTERNAL on a visible
            // banner stop the SDK's retry and are reported as load failures; INTERNAL errors, or
            // errors on a hidden banner, are only logged.
            if (error == null) return
            warning("On Ad Show type: " + error.actionType + ", Error: " + error.code.name)
            if (error.code != ChartboostShowError.Code.INTERNAL && isVisible) {
                error.shouldRetry = false
                onAdFailedToLoad("Show failed: " + error.code.name)
            }
        }
    }
}
