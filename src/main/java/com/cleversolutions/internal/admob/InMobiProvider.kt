/*
 * Connects the InMobi SDK to the mediation framework. prepareSettings fills the account ID and
 * turns on per-format bidding flags, which initBanner, initInterstitial and initRewarded then read
 * to pick the placement key and load path. initMain pushes the current settings into the SDK and
 * starts it on the main thread, and the result comes back through onInitializationComplete. Each
 * agent owns one InMobi ad object and a listener that turns SDK callbacks into agent events. Load
 * failures from every listener go through onRequestFailed. For bidding placements a request first
 * preloads to get a bid, and the next request loads that ad.
 */
package com.cleversolutions.internal.admob

import android.widget.FrameLayout
import android.widget.LinearLayout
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
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject

/**
 * Acts as the mediation provider, the settings listener that forwards option changes to the SDK,
 * and the SDK's initialization callback.
 */
class InMobiProvider : MediationProvider, AdsSettings.OptionsListener,
    SdkInitializationListener {

    /**
     * Kept from initMain so later settings callbacks and SDK initialization can report back to the
     * wrapper.
     */
    private var mediationWrapper: MediationWrapper? = null
    /**
     * Bidding flags are only ever set to true, by prepareSettings, and stay on once set; each one
     * selects the placement key and the preload/load path for its format.
     */
    private var bannerRtb = false
    private var interRtb = false
    private var rewardRtb = false

    override fun getVersionAndVerify(): String {
        return InMobiSdk.getVersion()
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Reads the placement ID from "banner_rtb" when bidding and from "banner_PlacementID"
        // otherwise, falling back to the given default.
        val placementId = info.getLong(
            if (bannerRtb) "banner_rtb" else "banner_PlacementID", 1577468841783L, null
        )
        return InMobiBannerAgent(placementId, this, bannerRtb)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val placementId = info.getLong(
            if (interRtb) "inter_rtb" else "inter_PlacementID", 1576410358991L, null
        )
        return InMobiFullscreenAgent(placementId, this, interRtb)
    }

    /**
     * An empty account ID fails initialization at once, without registering for option changes or
     * starting the SDK.
     */
    override fun initMain(wrapper: MediationWrapper) {
        mediationWrapper = wrapper
        if (wrapper.appID.isEmpty()) {
            wrapper.onInitialized(false, "Empty account ID")
        } else {
            // Registering here lets later debug, mute, consent and child-tag changes reach the SDK
            // after startup.
            wrapper.settings.optionChangedEvent.add(this)

            // Apply settings to InMobi SDK
            onDebugModeChanged(wrapper.settings.debugMode)
            onMuteAdSoundsChanged(wrapper.settings.mutedAdSounds)
            onTaggedForChildrenChanged(wrapper.settings.isTaggedForChildren)
            // A zero delay still defers initSdk onto the main handler instead of running it
            // inline.
            CASHandler.main(0L) {
                initSdk()
            }
        }
    }

    fun initSdk() {
        // Without a live activity context the SDK cannot start, so initialization is reported as
        // failed.
        val context = CASWeakActivity.instance?.context
        if (context == null) {
            mediationWrapper!!.onInitialized(false, "Context is null")
            return
        }

        // Apply user targeting options to mediation
        val user = CAS.targetingOptions
        // An age of 0 is treated as unset and not sent.
        if (user.age != 0) {
            InMobiSdk.setAge(user.age)
        }
        // Gender values other than male and female leave the SDK gender unchanged.
        when (user.gender) {
            TargetingOptions.GENDER_MALE -> InMobiSdk.setGender(InMobiSdk.Gender.MALE)
            TargetingOptions.GENDER_FEMALE -> InMobiSdk.setGender(InMobiSdk.Gender.FEMALE)
        }
        user.location?.let {
            InMobiSdk.setLocation(it)
        }

        // Start InMobi SDK
        InMobiSdk.init(
            context,
            mediationWrapper!!.appID,
            buildConsentJson(mediationWrapper?.settings?.consent),
            this
        )
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val placementId = info.getLong(
            if (rewardRtb) "reward_rtb" else "reward_PlacementID", 1577998275231L, null
        )
        return InMobiFullscreenAgent(placementId, this, rewardRtb)
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        InMobiSdk.setLogLevel(
            if (debugMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE
        )
    }

    /**
     * A null error means success, reported with an empty message.
     */
    override fun onInitializationComplete(error: Error?) {
        mediationWrapper?.onInitialized(
            error == null, error?.localizedMessage ?: ""
        )
    }

    override fun onGDPRStateChanged(consent: Boolean?) {
        // buildConsentJson also returns null for null consent, so both branches send the same
        // value when consent is unknown.
        if (consent == null) InMobiSdk.updateGDPRConsent(null)
        else InMobiSdk.updateGDPRConsent(buildConsentJson(consent))
    }

    override fun onCCPAStateChanged(consent: Boolean?) {
    }

    override fun onMuteAdSoundsChanged(muteAdSounds: Boolean) {
        InMobiSdk.setApplicationMuted(muteAdSounds)
    }

    override fun onTaggedForChildrenChanged(taggedForChildren: Boolean?) {
        // An unset age of 0 also counts as under 18, so tagged users with no age get the BELOW_18
        // group. Nothing here undoes these values when the tag later becomes false or null.
        if (taggedForChildren == true && CAS.targetingOptions.age < 18) {
            InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18)
            InMobiSdk.setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS)
        }
    }

    override fun getRequiredVersion() = "9.1.1"

    /**
     * The account ID is read from "AccountID" only when the wrapper has none. A bidding flag turns
     * on when its key is present in the settings.
     */
    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(2)
        if (wrapper.appID.isEmpty()) {
            wrapper.appID = info.getString("AccountID", "YOUR_INMOBI_ACCOUNT_ID", "")
        }
        if (!bannerRtb && info.settings.contains("banner_rtb")) bannerRtb = true
        if (!interRtb && info.settings.contains("inter_rtb")) interRtb = true
        if (!rewardRtb && info.settings.contains("reward_rtb")) rewardRtb = true
    }

    override fun isEarlyInit(): Boolean {
        return false
    }

    /**
     * For example, consent true gives {"gdpr_consent_available": true, "gdpr": "1"}, and null
     * gives no object at all.
     */
    private fun buildConsentJson(consent: Boolean?): JSONObject? {
        if (consent == null) return null
        return JSONObject().apply {
            put("gdpr_consent_available", consent)
            put("gdpr", "1")
        }
    }

    /**
     * Maps InMobi request statuses to agent results. A repetitive load is reported as loaded,
     * because an ad is already loaded. A null error or an unlisted code falls through to the
     * generic failure with the SDK message.
     */
    fun onRequestFailed(
        agent: MediationAgent,
        error: InMobiAdRequestStatus?
    ) {
        when (error?.statusCode) {
            InMobiAdRequestStatus.StatusCode.NO_FILL -> {
                agent.onAdFailedToLoad("No Fill")
            }
            InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD -> {
                agent.onAdLoaded()
            }
            InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST -> {
                agent.onAdFailedToLoad("The Ad Request cannot be done so frequently", 5f)
            }
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT -> {
                agent.onAdFailedToLoad("Poor internet connection", 10f)
            }
            InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED -> {
                agent.onAdFailedToLoad("Is not GDPR compliant", 5f)
            }
            else -> agent.onAdFailedToLoad(error?.message)
        }
    }

    /**
     * Serves both interstitial and rewarded placements with one lazily created InMobiInterstitial
     * that is reused across requests.
     */
    private class InMobiFullscreenAgent(
        private val placementId: Long,
        provider: InMobiProvider,
        private val rtb: Boolean
    ) : MediationAgent() {
        private val listener = InMobiInterstitialListener(this, provider)
        private var interstitial: InMobiInterstitial? = null
        // Set once a bid was fetched, so the next request loads instead of preloading
        private var bidReady = false

        override fun getVersionInfo(): String = InMobiSdk.getVersion()

        override fun isAdCached(): Boolean {
            // Requires both an existing interstitial and the base class's cached state.
            return interstitial != null && super.isAdCached()
        }

        override fun isAdReady(): Boolean {
            return interstitial != null && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return interstitial?.isReady ?: false
        }

        fun isRtb() = rtb

        override fun requestAd() {
            // Created on the first request with the current weak activity, then reused by later
            // requests.
            if (interstitial == null) {
                val activity = CASWeakActivity.get()
                interstitial = InMobiInterstitial(activity, placementId, listener)
            }

            // Apply users consent to mediation
            adSettings.isTaggedForChildren?.let {
                // The coppa extra is set to "1" or "0" only when the child tag is known, and a
                // null tag leaves earlier extras in place.
                interstitial?.setExtras(hashMapOf("coppa" to if (it) "1" else "0"))
            }

            // Load on the main thread
            CASHandler.main(0L) {
                loadInterstitial()
            }
        }

        fun loadInterstitial() {
            try {
                val interstitial = interstitial!!
                // In bidding mode the first request preloads to fetch a bid. After
                // onAdFetchSuccessful sets bidReady, the next request calls load to finish that
                // ad. Without bidding the ad loads directly.
                if (rtb) {
                    if (bidReady) interstitial.preloadManager.load()
                    else interstitial.preloadManager.preload()
                } else {
                    interstitial.load()
                }
            } catch (ex: Throwable) {
                // Any throw, including a missing interstitial, is reported as a load failure
                // carrying the exception text.
                onAdFailedToLoad(ex.toString())
            }
        }

        override fun showAd() {
            interstitial!!.show()
        }

        fun setBidReady(value: Boolean) {
            bidReady = value
        }
    }

    /**
     * Turns InMobi interstitial callbacks into agent events, routing load and fetch failures
     * through the provider's status mapping.
     */
    private class InMobiInterstitialListener(
        private val agent: InMobiFullscreenAgent,
        private val provider: InMobiProvider,
    ) : InterstitialAdEventListener() {
        override fun onAdLoadFailed(
            interstitial: InMobiInterstitial,
            error: InMobiAdRequestStatus
        ) {
            // Clearing the flag makes the next request start again from preload.
            agent.setBidReady(false)
            provider.onRequestFailed(agent, error)
        }

        override fun onAdLoadSucceeded(interstitial: InMobiInterstitial, info: AdMetaInfo) {
            agent.onAdLoaded()
        }

        override fun onAdDismissed(interstitial: InMobiInterstitial) {
            // A dismissed ad consumed its bid, so the next cycle must fetch a new one.
            agent.setBidReady(false)
            agent.onAdClosed()
        }

        override fun onAdDisplayFailed(interstitial: InMobiInterstitial) {
            agent.showFailed("Internal", -1)
        }

        override fun onAdDisplayed(interstitial: InMobiInterstitial, info: AdMetaInfo) {
            agent.onAdShown()
        }

        override fun onAdFetchFailed(
            interstitial: InMobiInterstitial,
            error: InMobiAdRequestStatus
        ) {
            // Fetch callbacks only matter for bidding agents, and non-bidding agents ignore them.
            if (agent.isRtb()) {
                agent.setBidReady(false)
                provider.onRequestFailed(agent, error)
            }
        }

        override fun onRewardsUnlocked(interstitial: InMobiInterstitial, rewards: Map<Any, Any>) {
            agent.onAdCompleted()
        }

        override fun onAdFetchSuccessful(interstitial: InMobiInterstitial, info: AdMetaInfo) {
            // A positive bid marks the agent ready, reports the bid as its price, then ends this
            // request as a failure with 0f so the next requestAd takes the load branch. For
            // example, a bid of 1.5 gives bidReady true, an eCPM of 1.5, and "Wait continue". A
            // bid of 0 fails without setting bidReady.
            if (agent.isRtb()) {
                val bid = info.bid
                if (bid > 0.0) {
                    agent.setBidReady(true)
                    agent.onEcpmChanged(bid)
                    agent.onAdFailedToLoad("Wait continue", 0f)
                } else {
                    agent.onAdFailedToLoad("Loaded but failed to Fetch CPM")
                }
            }
        }

        override fun onAdClicked(interstitial: InMobiInterstitial, params: Map<Any, Any>) {
            agent.onAdClicked()
        }
    }

    /**
     * Owns one InMobiBanner inside a FrameLayout of the requested size. The frame is what getView
     * returns to the mediation layer.
     */
    private class InMobiBannerAgent(
        private val placementId: Long,
        provider: InMobiProvider,
        private val rtb: Boolean
    ) : MediationBannerAgent() {
        private var view: FrameLayout? = null
        private val listener = InMobiBannerListener(this, provider)
        private var banner: InMobiBanner? = null
        // Set once a bid was fetched, so the next request loads instead of preloading
        private var bidReady = false

        /**
         * Destroys the frame and banner through destroyMainThread, then drops both references and
         * the bid, so the next loadBanner builds a fresh banner.
         */
        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            destroyMainThread(banner)
            setView(null)
            banner = null
            bidReady = false
        }

        /**
         * Only InMobiBanner targets get the extra destroy call, while the frame gets the base
         * handling alone.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            (target as? InMobiBanner)?.destroy()
        }

        override fun getVersionInfo(): String = InMobiSdk.getVersion()

        override fun getView(): FrameLayout? = view

        fun isRtb() = rtb

        /**
         * A refresh clears the bid, so the refreshed request preloads a new one instead of loading
         * a stale one.
         */
        override fun onRefreshed(): Float {
            bidReady = false
            return super.onRefreshed()
        }

        override fun requestAd() {
            // The size index is captured before validateSize, which can change it. An invalid size
            // returns without any load.
            val previous = loadedSizeIndex
            if (!validateSize()) return
            // A banner built for another size is disposed, so the next one is built for this size.
            if (loadedSizeIndex != previous) disposeAd()
            // A banner that is already ready is reported as loaded without a new network request.
            if (isAdReady()) {
                onAdLoaded()
                return
            }

            // The load is posted to the main thread, while super.requestAd runs right away on the
            // caller's thread.
            CASHandler.main(0L) {
                loadBanner()
            }
            super.requestAd()
        }

        fun loadBanner() {
            try {
                var banner = banner
                // A new banner is built only when none exists, with auto refresh and animation off
                // so the mediation layer controls refresh and display.
                if (banner == null) {
                    val activity = CASWeakActivity.get()
                    banner = InMobiBanner(activity, placementId)
                    banner.setEnableAutoRefresh(false)
                    banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
                    banner.setListener(listener)
                    this.banner = banner

                    // Pixel dimensions come from the current size, and the wrapping frame uses the
                    // same width and height as the banner.
                    val pixWidth = size.widthPixels(banner.context)
                    val pixHeight = size.heightPixels(banner.context)

                    val layoutParams = LinearLayout.LayoutParams(pixWidth, pixHeight)
                    banner.layoutParams = layoutParams
                    val frame = FrameLayout(activity)
                    frame.layoutParams = FrameLayout.LayoutParams(layoutParams.width, layoutParams.height)
                    frame.addView(banner)
                    setView(frame)
                    // A newly built banner has no fetched bid yet.
                    bidReady = false
                }

                // Apply users consent to mediation
                adSettings.isTaggedForChildren?.let {
                    // The coppa extra is applied on every load, not only when the banner is built.
                    banner.setExtras(hashMapOf("coppa" to if (it) "1" else "0"))
                }
                if (rtb) {
                    if (bidReady) banner.preloadManager.load()
                    else banner.preloadManager.preload()
                } else {
                    banner.load()
                }
            } catch (ex: Throwable) {
                // After any throw both references are dropped, so the next request builds a new
                // banner. This path does not destroy the old banner.
                this.banner = null
                setView(null)
                onAdFailedToLoad(ex.toString())
            }
        }

        fun setBidReady(value: Boolean) {
            this.bidReady = value
        }

        fun setView(value: FrameLayout?) {
            view = value
        }
    }

    /**
     * Turns InMobi banner callbacks into agent events, with the same bidding flow as the
     * interstitial listener.
     */
    private class InMobiBannerListener(
        private val agent: InMobiBannerAgent,
        private val provider: InMobiProvider
    ) : BannerAdEventListener() {
        override fun onAdClicked(banner: InMobiBanner, params: MutableMap<Any, Any>) {
            agent.onAdClicked()
        }

        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            agent.onAdLoaded()
        }

        override fun onAdLoadFailed(banner: InMobiBanner, error: InMobiAdRequestStatus) {
            // Clearing the flag makes the next request start again from preload.
            agent.setBidReady(false)
            provider.onRequestFailed(agent, error)
        }

        /**
         * A positive bid sets bidReady, reports the price and ends the request with "Wait
         * continue" at 0f. A bid of 0 or less fails without setting bidReady.
         */
        override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
            if (agent.isRtb()) {
                val bid = info.bid
                if (bid > 0.0) {
                    agent.setBidReady(true)
                    agent.onEcpmChanged(bid)
                    agent.onAdFailedToLoad("Wait continue", 0f)
                } else {
                    agent.onAdFailedToLoad("Loaded but failed to Fetch CPM")
                }
            }
        }

        override fun onAdFetchFailed(banner: InMobiBanner, error: InMobiAdRequestStatus) {
            // Fetch failures only matter in bidding mode, where they clear the bid and go through
            // the provider's status mapping.
            if (agent.isRtb()) {
                agent.setBidReady(false)
                provider.onRequestFailed(agent, error)
            }
        }
    }
}
