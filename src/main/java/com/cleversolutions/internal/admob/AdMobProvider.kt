/*
 * Connects the Google Mobile Ads SDK to the mediation framework. initMain stores the wrapper and
 * writes the SDK request configuration (child-directed tags, test devices). It also subscribes to
 * settings changes, adds "IronSource" to the pending-network set and starts SDK initialization.
 * The completion callback goes through CASHandler to notifyInitialized, which removes that entry
 * and reports success to the wrapper. The three init* factories build format agents. Each agent
 * creates its SDK object in requestAd, then posts itself to the main thread where invoke runs the
 * load. The listener classes turn SDK callbacks into agent events, and the companion builds
 * requests that carry the consent and do-not-sell extras.
 */
package com.cleversolutions.internal.admob

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.internal.InitializationState
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Implementing () -> Unit lets the provider pass itself to CASHandler.post, and invoke then runs
 * notifyInitialized.
 */
class AdMobProvider : MediationProvider, AdsSettings.OptionsListener,
    OnInitializationCompleteListener, () -> Unit {

    /**
     * Stays null until initMain runs, so notifyInitialized called earlier would only update the
     * pending set.
     */
    private var wrapper: MediationWrapper? = null

    //region Network information
    override fun getVersionAndVerify() = "19.5.0"

    override fun getRequiredVersion() = ""

    override fun isEarlyInit() = true

    /**
     * Undoes the "IronSource" entry that initMain adds to the pending set before starting the SDK,
     * then reports a successful init with an empty message.
     */
    fun notifyInitialized() {
        val pendingNetworks = InitializationState.instance.pendingNetworks()

        pendingNetworks.remove("IronSource")
        wrapper?.onInitialized(true, "")
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
    }
    //endregion

    //region Init
    private fun applyChildDirected(
        builder: RequestConfiguration.Builder,
        isTaggedForChildren: Boolean?
    ) {
        // Both tags are always set together: null gives UNSPECIFIED for each, true gives TRUE for
        // each, false gives FALSE for each.
        if (isTaggedForChildren == null) {
            builder.setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
            )
            builder.setTagForUnderAgeOfConsent(
                RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
            )
        } else if (isTaggedForChildren) {
            builder.setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            )
            builder.setTagForUnderAgeOfConsent(
                RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
            )
        } else {
            builder.setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            builder.setTagForUnderAgeOfConsent(
                RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
            )
        }
    }

    override fun onDebugModeChanged(isDebugMode: Boolean) {}

    override fun onTaggedForChildrenChanged(isTaggedForChildren: Boolean?) {
        // Rebuilding from the SDK's current configuration keeps the test device IDs set in
        // initMain; only the two child tags are replaced.
        val requestConfiguration = MobileAds.getRequestConfiguration()
        val configurationBuilder =
            requestConfiguration.toBuilder()

        applyChildDirected(configurationBuilder, isTaggedForChildren)
        MobileAds.setRequestConfiguration(configurationBuilder.build())
    }

    /**
     * Order matters here: the configuration is applied before initialize, and "IronSource" is
     * added to the pending set before the completion callback can remove it.
     */
    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper
        val context = CASWeakActivity.appContext

        //region Request Configuration
        val configurationBuilder =
            MobileAds.getRequestConfiguration().toBuilder()

        applyChildDirected(configurationBuilder, wrapper.settings.isTaggedForChildren)

        // With an empty set the builder's test device list is left as the SDK already had it.
        if (wrapper.settings.testDeviceIDs.isNotEmpty()) {
            configurationBuilder.setTestDeviceIds(
                wrapper.settings.testDeviceIDs.toList()
            )
        }

        MobileAds.setRequestConfiguration(configurationBuilder.build())
        //endregion

        MobileAds.disableMediationAdapterInitialization(context)
        // After this registration, later changes to child tagging, mute and CCPA settings arrive
        // through the On*Changed overrides.
        wrapper.settings.optionChangedEvent.add(this)
        val pendingNetworks = InitializationState.instance.pendingNetworks()
        pendingNetworks.add("IronSource")
        MobileAds.initialize(context, this)
        // Applies the current mute setting once; later changes come through onMuteAdSoundsChanged.
        onMuteAdSoundsChanged(wrapper.settings.mutedAdSounds)
    }

    override fun onInitializationComplete(initializationStatus: InitializationStatus?) {
        // Does not report completion directly but posts invoke with zero delay, so
        // notifyInitialized runs on CASHandler.
        CASHandler.post(0L, this)
    }

    override fun invoke() {
        notifyInitialized()
    }

    override fun onMuteAdSoundsChanged(muteAdSounds: Boolean) {
        MobileAds.setAppMuted(muteAdSounds)
    }

    //endregion

    //region CCPA & GDPR
    override fun onGDPRStateChanged(accepted: Boolean?) {
    }

    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        @SuppressLint("CommitPrefEdits")
        val editor = CASWeakActivity.get().getPreferences(Context.MODE_PRIVATE).edit()
        if (editor != null) {
            when (doNotSell) {
                true -> {
                    // Opting out of sale sets both the AdMob restricted-processing flag and the US
                    // privacy string, whose third letter records the opt-out (Y) or its absence
                    // (N) in step with the opt-in branch.
                    editor.putInt("gad_rdp", 1)
                    editor.putString("IABUSPrivacy_String", "1YY-")
                }
                false -> {
                    editor.remove("gad_rdp")
                    editor.putString("IABUSPrivacy_String", "1YN-")
                }
                null -> {
                    editor.remove("gad_rdp")
                    // With no CCPA choice both keys are removed, so no stale opt-out or opt-in
                    // stays stored.
                    editor.remove("IABUSPrivacy_String")
                }
            }
            // SharedPreferences.apply commits the edit asynchronously.
            editor.apply()
        }
    }
    //endregion

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Uses the "inter_AdUnit" setting and falls back to the fixed unit ID when it is absent.
        return InterstitialAgent(
            info.getString("inter_AdUnit", "ca-app-pub-3940256099942544/8691691433", null)
        )
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return BannerAgent(
            info.getString("banner_AdUnit", "ca-app-pub-3940256099942544/6300978111", null)
        )
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return RewardedAgent(
            info.getString("reward_AdUnit", "ca-app-pub-3940256099942544/5224354917", null),
            false
        )
    }

    private class InterstitialAgent(
        private val adUnit: String
    ) : MediationAgent(), () -> Unit {
        /**
         * The same listener instance is attached to each new InterstitialAd that requestAd
         * creates.
         */
        private val listener = AdMobListener(this)
        private var interstitial: InterstitialAd? = null

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadInterstitial() {
            try {
                // Any throwable, including the one from !! when requestAd has not run, is reported
                // as a load failure with its text instead of propagating.
                interstitial!!.loadAd(createAdRequest(adSettings))
            } catch (ex: Throwable) {
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun invoke() {
            loadInterstitial()
        }

        override fun requestAd() {
            // Each request replaces the previous InterstitialAd, so events from the old object no
            // longer reach isAdReadyMainThread.
            interstitial = InterstitialAd(CASWeakActivity.appContext).apply {
                adUnitId = adUnit
                adListener = listener
            }
            // Posting this to the main thread makes invoke call loadInterstitial there, as its
            // @MainThread annotation expects.
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            interstitial!!.show()
        }

        override fun isAdReady(): Boolean {
            // The null check comes first, so an agent that was never requested or was disposed
            // reports not ready without querying the SDK.
            return interstitial != null && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return interstitial?.isLoaded == true
        }

        override fun isAdCached(): Boolean {
            return interstitial != null && super.isAdCached()
        }

        /**
         * The reference is cleared before the base dispose runs, so isAdCached and isAdReady
         * return false from then on.
         */
        override fun disposeAd() {
            interstitial = null
            super.disposeAd()
        }

        override fun getVersionInfo(): String {
            return "19.5.0"
        }
    }

    private class BannerAgent(
        private val adUnit: String
    ) : MediationBannerAgent(false, 3), () -> Unit {
        private val listener = AdMobListener(this)
        private var view: AdView? = null

        /**
         * Stays null until requestAd builds a view, and again after disposeAd.
         */
        override fun getView() = view

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadBanner() {
            try {
                val adView: AdView = view!!
                // The view stays paused while it reloads; showAd resumes it.
                adView.pause()
                adView.adListener = listener
                adView.loadAd(createAdRequest(adSettings))
            } catch (ex: Throwable) {
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun hideAd() {
            view?.pause()
            super.hideAd()
        }

        override fun invoke() {
            loadBanner()
        }

        override fun requestAd() {
            // A view is reused only when the requested size equals loadedSize. Example: loadedSize
            // BANNER with size BANNER and a ready ad reports onAdLoaded without loading again.
            // With size LEADERBOARD the old view is disposed and a new one is built.
            if (view != null && size == loadedSize) {
                if (isAdReady()) {
                    onAdLoaded()
                    return
                }
            } else {
                disposeAd()
                loadedSize = size
                view = AdView(CASWeakActivity.appContext).apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    adSize = toAdMobSize(size)
                    adUnitId = adUnit
                }
            }
            CASHandler.main(0L, this)
            // Example: not overpriced with a refresh interval of 30 gives false; an interval of 45
            // or an overpriced agent gives true.
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.requestAd()
        }

        override fun showAd() {
            isRefreshable = isOverpriced || adSettings.bannerRefreshInterval != 30
            super.showAd()
            // Resumes the view paused in loadBanner or hideAd once the base show has run.
            view!!.resume()
        }

        override fun disposeAd() {
            // Destruction of the old view is handed to destroyMainThread before the field is
            // cleared, so the reference passed is still the live view.
            super.disposeAd()
            destroyMainThread(view)
            view = null
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            (target as? AdView)?.destroy()
        }

        override fun getVersionInfo(): String {
            return "19.5.0"
        }

    }

    /**
     * usePublisherRequest picks between createPublisherRequest and createAdRequest for every load
     * this agent makes.
     */
    class RewardedAgent(
        private val adUnit: String,
        private val usePublisherRequest: Boolean
    ) : MediationAgent(), () -> Unit {
        private val callback = RewardedCallback(this)
        private val loadCallback = RewardedLoadCallback(this)
        private var rewardedAd: RewardedAd? = null

        @SuppressLint("MissingPermission")
        @MainThread
        fun loadRewarded() {
            try {
                if (usePublisherRequest)
                    rewardedAd!!.loadAd(createPublisherRequest(adSettings), loadCallback)
                else
                    rewardedAd!!.loadAd(createAdRequest(adSettings), loadCallback)
            } catch (ex: Throwable) {
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun invoke() {
            loadRewarded()
        }

        override fun requestAd() {
            // A new RewardedAd is created per request; the load itself runs later on the main
            // thread through invoke.
            rewardedAd = RewardedAd(CASWeakActivity.appContext, adUnit)
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            // The ad is shown in whatever activity CASWeakActivity.get() returns at show time,
            // with the shared callback reporting show events.
            rewardedAd!!.show(CASWeakActivity.get(), callback)
        }

        override fun isAdReady(): Boolean {
            return rewardedAd != null && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return rewardedAd?.isLoaded == true
        }

        override fun isAdCached(): Boolean {
            return rewardedAd != null && super.isAdCached()
        }

        override fun disposeAd() {
            rewardedAd = null
            super.disposeAd()
        }

        override fun getVersionInfo(): String {
            return ""
        }
    }

    /**
     * The reward item is ignored; earning a reward only marks the agent completed.
     */
    private class RewardedCallback(private val agent: MediationAgent) : RewardedAdCallback() {
        override fun onRewardedAdClosed() {
            agent.onAdClosed()
        }

        override fun onRewardedAdFailedToShow(error: AdError?) {
            // A null error is reported as "Unknown error"; both branches pass 0L as the second
            // argument.
            if (error == null)
                agent.showFailed("Unknown error", 0L)
            else
                agent.showFailed(error.message, 0L)
        }

        override fun onRewardedAdOpened() {
            agent.onAdShown()
        }

        override fun onUserEarnedReward(item: RewardItem) {
            agent.onAdCompleted()
        }
    }

    private class RewardedLoadCallback(private val agent: MediationAgent) :
        RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            agent.onAdLoaded()
        }

        /**
         * Error code 3 is reported as "No Fill", any other code by the SDK's message, and a null
         * error as "Unknown error".
         */
        override fun onRewardedAdFailedToLoad(error: LoadAdError?) {
            if (error == null)
                agent.onAdFailedToLoad("Unknown error")
            else if (error.code == 3)
                agent.onAdFailedToLoad("No Fill")
            else
                agent.onAdFailedToLoad(error.message)
        }
    }

    /**
     * Shared by the interstitial and banner agents; leaving the application is reported to the
     * agent as a click.
     */
    class AdMobListener(private val agent: MediationAgent) : AdListener() {
        override fun onAdClosed() {
            agent.onAdClosed()
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            if (error == null)
                agent.onAdFailedToLoad("Unknown error")
            else if (error.code == 3)
                agent.onAdFailedToLoad("No Fill")
            else
                agent.onAdFailedToLoad(error.message)
        }

        override fun onAdLeftApplication() {
            // Only this callback produces click events, so clicks that do not leave the app are
            // not counted.
            agent.onAdClicked()
        }

        override fun onAdLoaded() {
            agent.onAdLoaded()
        }

        override fun onAdOpened() {
            agent.onAdShown()
        }

    }

    companion object RequestFactory {
        /**
         * Builds the same consent extras as createAdRequest but adds no location.
         */
        fun createPublisherRequest(adSettings: AdsSettings): PublisherAdRequest {
            val builder = PublisherAdRequest.Builder()
            val extras = Bundle()

            // Only an explicit false adds "npa"; null consent adds nothing. Example: consent null
            // with doNotSell true gives extras holding only rdp=1.
            if (adSettings.consent == false) {
                extras.putString("npa", "1")
            }
            if (adSettings.doNotSell == true) {
                extras.putInt("rdp", 1)
            }

            // The extras bundle is attached even when it is empty.
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

            return builder.build()
        }

        @MainThread
        fun createAdRequest(adSettings: AdsSettings): AdRequest {
            val builder = AdRequest.Builder()
            val extras = Bundle()

            if (adSettings.consent == false) {
                extras.putString("npa", "1")
            }
            if (adSettings.doNotSell == true) {
                extras.putInt("rdp", 1)
            }

            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

            // The location is added only when targeting options provide one; otherwise the request
            // carries none.
            if (CAS.targetingOptions.location != null) {
                builder.setLocation(CAS.targetingOptions.location)
            }

            return builder.build()
        }

        fun toAdMobSize(size: AdSize): com.google.android.gms.ads.AdSize {
            // Branches are checked in order, so an adaptive size is mapped before the leaderboard
            // and rectangle checks. An adaptive size of width 360 becomes the anchored adaptive
            // size for width 360 in the current orientation. Any unmatched size falls back to
            // BANNER.
            return when {
                size == AdSize.BANNER -> com.google.android.gms.ads.AdSize.BANNER
                size.isAdaptive -> {
                    com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                        CASWeakActivity.appContext,
                        size.width
                    )
                }
                size == AdSize.LEADERBOARD -> com.google.android.gms.ads.AdSize.LEADERBOARD
                size == AdSize.MEDIUM_RECTANGLE -> com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE
                else -> com.google.android.gms.ads.AdSize.BANNER
            }
        }
    }
}
