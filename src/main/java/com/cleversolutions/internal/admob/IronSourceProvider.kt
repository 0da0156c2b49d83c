/*
 * Connects IronSource's demand-only interstitial and rewarded video, plus its regular banner, to
 * the CAS mediation layer. initMain stores the wrapper, hooks lifecycle and listener callbacks,
 * applies the current privacy and debug settings, then posts invoke to the main thread, which sets
 * the targeting segment and starts the demand-only SDK. IronSource reports interstitial and
 * rewarded events through one provider-wide listener with an instance id, so agents are kept in
 * maps keyed by that id and each callback is routed to its agent. Load failures from all three
 * formats pass through handleLoadFailure, which turns IronSource error codes into CAS failure
 * calls.
 */
package com.cleversolutions.internal.admob

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/** Class IronSource Demand|Only Mediation  */
internal class IronSourceProvider : MediationProvider, AdsSettings.OptionsListener,
    ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener,
    Application.ActivityLifecycleCallbacks, LogListener, Function0<Unit> {

    /**
     * Null until initMain runs; initBanner dereferences it with !!, so initMain must come first.
     */
    private var wrapper: MediationWrapper? = null
    /**
     * Holds the single banner agent; a second initBanner call throws while this is set.
     */
    private var bannerAgent: BannerAgent? = null
    /**
     * Keyed by demandId and written only through a posted main-thread task, so an agent receives
     * no callbacks until that task runs; registering the same id again replaces the earlier agent.
     */
    private val interstitialAgents: MutableMap<String, InterstitialAgent> = mutableMapOf()
    private val rewardedAgents: MutableMap<String, RewardedAgent> = mutableMapOf()

    // Configure
    override fun getRequiredVersion() = "7.0.3.1"
    /**
     * Reports the IronSource SDK version actually linked into the app.
     */
    override fun getVersionAndVerify(): String = IronSourceUtils.getSDKVersion()
    override fun isEarlyInit() = false

    /**
     * With an empty app key, failure is reported immediately and no listeners, callbacks or
     * settings are registered.
     */
    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper

        val ironSourceAppKey = wrapper.appID
        if (ironSourceAppKey.isEmpty()) {
            wrapper.onInitialized(false, "Empty App ID")
            return
        }

        // Lets onActivityPaused and onActivityResumed forward host activity state to IronSource.
        CASWeakActivity.get().application.registerActivityLifecycleCallbacks(this)
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)

        // Pushes the current settings once, then subscribes so later changes arrive through the
        // OptionsListener overrides below.
        onDebugModeChanged(wrapper.settings.debugMode)
        onCCPAStateChanged(wrapper.settings.doNotSell)
        onGDPRStateChanged(wrapper.settings.consent)
        wrapper.settings.optionChangedEvent.add(this)

        // Initialize on the main thread
        CASHandler.main(0, this)
    }

    /**
     * Runs because this class is a Function0 posted by CASHandler.main(0, this) in initMain.
     */
    override fun invoke() {
        initDemandOnlySdk()
    }

    /**
     * A segment is sent only when some targeting is known; for example, age 0 with a gender other
     * than male or female sets nothing.
     */
    fun initDemandOnlySdk() {
        // Set Targeting options
        val targets = CAS.targetingOptions
        val segment = IronSourceSegment()
        var hasTargets = false
        if (targets.age != 0) {
            segment.age = targets.age
            hasTargets = true
        }
        if (targets.gender == TargetingOptions.GENDER_MALE) {
            segment.gender = "male"
            hasTargets = true
        } else if (targets.gender == TargetingOptions.GENDER_FEMALE) {
            segment.gender = "female"
            hasTargets = true
        }
        if (hasTargets) {
            IronSource.setSegment(segment)
        }

        // Initializing Demand Only SDK
        val wrapper = wrapper
        // Read into a local val so the null check holds for the rest of the method; with no
        // wrapper there is nothing to report to, so it only logs.
        if (wrapper == null) {
            Log.e(
                "CAS",
                "IronSource Initialize failed with lost wrapper point"
            )
            return
        }
        try {
            IronSource.initISDemandOnly(
                CASWeakActivity.get(),
                wrapper.appID,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO
            )
            // Success is reported as delayed rather than through onInitialized(true); any
            // throwable from init is reported as failure with its message.
            wrapper.onInitializeDelayed()
        } catch (error: Throwable) {
            wrapper.onInitialized(false, error.localizedMessage ?: "Exception on init")
        }
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
        // The app key from info is used only when the wrapper has none.
        if (wrapper.appID.isEmpty()) wrapper.appID = info.getString("appId", "YOUR_IRONSOURCE_APP_KEY", "")
    }

    /**
     * Starts IronSource's regular (not demand-only) SDK for the banner unit on each call, using
     * the wrapper's app key.
     */
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        if (bannerAgent != null) throw Exception("Already exist")
        val adUnitId = info.getString("banner_Placement", "", "")
        IronSource.init(
            CASWeakActivity.get(),
            wrapper!!.appID,
            IronSource.AD_UNIT.BANNER
        )
        bannerAgent = BannerAgent(adUnitId)
        return bannerAgent!!
    }

    /**
     * The agent is returned before the posted task adds it to the map.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val adUnitId = info.getString("inter_Id", "0", null)
        val agent = InterstitialAgent(adUnitId)
        CASHandler.main {
            interstitialAgents[agent.demandId] = agent
        }
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val adUnitId = info.getString("reward_Id", "0", null)
        val agent = RewardedAgent(adUnitId)
        CASHandler.main {
            rewardedAgents[agent.demandId] = agent
        }
        return agent
    }

    // Optional Agent options
    override fun onTaggedForChildrenChanged(tagChildren: Boolean?) {
        // Not supported
    }

    /**
     * The log listener is installed only when debug mode is on.
     */
    override fun onDebugModeChanged(debugMode: Boolean) {
        IronSource.setAdaptersDebug(debugMode)
        if (debugMode) IronSource.setLogListener(this)
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) {
        // Not supported
    }

    /**
     * A null value leaves IronSource untouched; otherwise the flag is sent as the string "true" or
     * "false".
     */
    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        doNotSell?.let {
            IronSource.setMetaData(
                "do_not_sell",
                if (doNotSell) "true" else "false"
            )
        }
    }

    /**
     * A null consent means no choice is known, so nothing is sent.
     */
    override fun onGDPRStateChanged(consent: Boolean?) {
        consent?.let {
            IronSource.setConsent(it)
        }
    }

    /**
     * Forwards SDK messages to the wrapper log; a null message, or a missing wrapper, is dropped.
     */
    override fun onLog(tag: IronSourceLogger.IronSourceTag?, msg: String?, level: Int) {
        if (msg != null) wrapper?.log(msg)
    }

    // Activity Life Cycle
    override fun onActivityPaused(activity: Activity) {
        try {
            val name = activity.localClassName
            // Activities whose local class name starts with com.ironsource.sdk. are skipped, so
            // only other activities pause IronSource; any throwable is logged, not rethrown.
            if (!name.startsWith("com.ironsource.sdk.")) IronSource.onPause(activity)
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            val name = activity.localClassName
            // Same filter as onActivityPaused, applied to resume.
            if (!name.startsWith("com.ironsource.sdk.")) IronSource.onResume(activity)
        } catch (e: Throwable) {
            Log.e("CAS", "Catched IronSource", e)
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    // Interstitial callbacks
    override fun onInterstitialAdReady(instanceId: String?) {
        // A null or unregistered instance id finds no agent, and the event is ignored; the
        // callbacks below follow the same rule.
        interstitialAgents[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        val agent = interstitialAgents[instanceId]
        if (agent != null) handleLoadFailure(agent, error)
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdShown()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // Show failures carry IronSource's message, or "Unknown" when there is none, with code 0.
        interstitialAgents[instanceId]?.showFailed(
            error?.errorMessage ?: "Unknown", 0
        )
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClicked()
    }

    // Rewarded callbacks
    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        val agent = rewardedAgents[instanceId]
        if (agent != null) handleLoadFailure(agent, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdShown()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        // The reward event is what marks a rewarded ad as completed.
        rewardedAgents[instanceId]?.onAdCompleted()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.showFailed(
            error?.errorMessage ?: "Unknown", 0
        )
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClicked()
    }

    /**
     * Shared by interstitial, rewarded and banner failures. Example: errorCode 606 gives "No
     * Fill", 520 gives "No Internet", 600 passes IronSource's message with 10f, and 527 or 506
     * pass it with 120f. In those branches error is non-null because its code matched; a null
     * error has a null code and falls to else, which passes a null message.
     */
    private fun handleLoadFailure(agent: MediationAgent, error: IronSourceError?) {
        when (error?.errorCode) {
            509,
            510,
            606,
            610,
            1004 -> {
                agent.onAdFailedToLoad("No Fill")
            }
            600 -> {
                agent.onAdFailedToLoad(error!!.errorMessage, 10f)
            }
            520 -> {
                agent.onAdFailedToLoad("No Internet")
            }
            527,
            506 -> {
                agent.onAdFailedToLoad(error!!.errorMessage, 120f)
            }
            else -> agent.onAdFailedToLoad(error?.errorMessage)
        }
    }

    /**
     * Wraps one demand-only interstitial instance; every IronSource call is keyed by demandId.
     */
    private class InterstitialAgent(val demandId: String) : MediationAgent() {

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        /**
         * Adds a network-connection check before the main-thread readiness query.
         */
        override fun isAdReady(): Boolean = CASHandler.isNetworkConnected() && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean =
            IronSource.isISDemandOnlyInterstitialReady(demandId)

        override fun requestAd() = IronSource.loadISDemandOnlyInterstitial(demandId)

        override fun showAd() = IronSource.showISDemandOnlyInterstitial(demandId)
    }

    /**
     * Rewarded counterpart of InterstitialAgent, using the rewarded video calls of the demand-only
     * SDK.
     */
    private class RewardedAgent(val demandId: String) : MediationAgent() {

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        override fun isAdReady(): Boolean = CASHandler.isNetworkConnected() && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean =
            IronSource.isISDemandOnlyRewardedVideoAvailable(demandId)

        override fun requestAd() = IronSource.loadISDemandOnlyRewardedVideo(demandId)

        override fun showAd() = IronSource.showISDemandOnlyRewardedVideo(demandId)
    }

    /**
     * Inner so it can call the provider's handleLoadFailure; it also acts as the BannerListener of
     * each layout it creates.
     */
    private inner class BannerAgent(private val placementId: String) :
        MediationBannerAgent(false, 3), BannerListener {

        private var view: IronSourceBannerLayout? = null

        override fun getView() = view

        override fun getVersionInfo(): String = IronSourceUtils.getSDKVersion()

        /**
         * After the base cleanup, the layout is removed on the main thread and destroyed in
         * IronSource; clearing view makes a repeat call do nothing.
         */
        override fun disposeAd() {
            super.disposeAd()
            view?.let {
                destroyMainThread(it)
                IronSource.destroyBanner(it)
                view = null
            }
        }

        override fun requestAd() {
            // A ready banner is reported as loaded again without a new request.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            val bannerSize: ISBannerSize
            // Maps CAS sizes to IronSource sizes: BANNER to BANNER, MEDIUM_RECTANGLE to RECTANGLE,
            // LEADERBOARD to LARGE; any other size is rejected before any view is touched.
            when (size) {
                AdSize.BANNER -> bannerSize = ISBannerSize.BANNER
                AdSize.MEDIUM_RECTANGLE -> bannerSize = ISBannerSize.RECTANGLE
                AdSize.LEADERBOARD -> bannerSize = ISBannerSize.LARGE
                else -> {
                    onAdWrongSize()
                    return
                }
            }
            // The old layout is destroyed before a new one is made; errors here are only logged so
            // the new load still goes ahead.
            view?.let {
                try {
                    IronSource.destroyBanner(it)
                } catch (e: Throwable) {
                    Log.e("CAS", "Catched IronSource banner destroy previous", e)
                }
            }
            // Records the size being requested before the load starts.
            loadedSize = size
            val newView = IronSource.createBanner(CASWeakActivity.get(), bannerSize)
            newView.setBannerListener(this)
            // Detaches the old view before the reference is replaced by the new layout.
            detachView()
            view = newView
            IronSource.loadBanner(newView, placementId)
            // Base request handling runs after the IronSource load has been started.
            super.requestAd()
        }

        // Banner callbacks //
        override fun onBannerAdLoaded() = onAdLoaded()

        override fun onBannerAdClicked() = onAdClicked()

        override fun onBannerAdLoadFailed(error: IronSourceError?) {
            // Banner load failures use the same error-code mapping as interstitial and rewarded.
            handleLoadFailure(this, error)
        }

        /**
         * Presentation events are only logged, not forwarded as ad events.
         */
        override fun onBannerAdScreenPresented() = log("ScreenPresented")

        override fun onBannerAdScreenDismissed() = log("ScreenDismissed")

        override fun onBannerAdLeftApplication() = log("AdLeftApplication")
    }
}
