/*
 * Adapts the AwesomeAds SDK to the mediation provider interface. initMain registers this provider
 * as the listener for interstitial and video ads, then initializes the SDK. initInterstitial and
 * initRewarded each create one SuperAwesomeAgent per placement id and store it in an id-keyed map.
 * onEvent routes every SDK callback by id to the agents in those maps, and events for an id with
 * no agent are dropped. Banners use their own SuperAwesomeBannerAgent, which listens on its own
 * SABannerAd and filters events by its three placement ids.
 */
package com.cleversolutions.internal.admob

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd
import java.util.LinkedHashMap

internal class SuperAwesomeProvider : MediationProvider, SAInterface {

    @Throws(Exception::class)
    override fun getVersionAndVerify(): String {
        // Reads VERSION_NAME from the SDK's BuildConfig by reflection. A missing class or field
        // throws out of this method, as declared by @Throws.
        val buildConfigClass = Class.forName("tv.superawesome.sdk.BuildConfig")
        return buildConfigClass.getField("VERSION_NAME").get(null) as String
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(MODE_LOAD)
    }

    override fun initMain(wrapper: MediationWrapper) {
        val application = CASWeakActivity.get().application
        // Called when the Interstitial instance receives an event.
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        // initialize the SDK
        AwesomeAds.init(application, wrapper.settings.debugMode)
        // Disable the ability to close the ad on the END screen of a Kid-safe VIDEO Ad
        SAVideoAd.disableCloseAtEnd()
        // Enable or disable the Close Button on top of the VIDEO ad
        SAVideoAd.setCloseButton(true)
        // Called last, after the listeners and the video close settings are in place.
        wrapper.onInitializeDelayed()
    }

    /**
     * Each map holds at most one agent per placement id, which the containsKey checks in
     * initInterstitial and initRewarded enforce.
     */
    private val interstitialAgents = LinkedHashMap<Int, SuperAwesomeAgent>()
    private val rewardedAgents = LinkedHashMap<Int, SuperAwesomeAgent>()

    override fun onEvent(adId: Int, event: SAEvent?) {
        // Handling is posted to CASHandler rather than run inline. An id present in both maps is
        // delivered to both agents.
        CASHandler.post {
            interstitialAgents[adId]?.handleEvent(event)
            rewardedAgents[adId]?.handleEvent(event)
        }
    }

    @Throws(Exception::class)
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val id: Int
        val isVideo: Boolean
        // Demo mode uses a fixed image placement and turns on interstitial test mode. Otherwise a
        // missing or zero inter_Id reads as 0 and throws; isInterVideo=1 selects SAVideoAd for
        // loading and playing, and 0 or a missing value selects SAInterstitialAd.
        if (info.isDemo) {
            id = 30473
            isVideo = false
            SAInterstitialAd.enableTestMode()
        } else {
            val settings = info.readSettings()
            id = settings.optInt("inter_Id", 0)
            if (id < 1) throw Error("Empty ID")
            isVideo = settings.optInt("isInterVideo", 0) > 0
        }
        // Only interstitial ids are checked here, so a rewarded agent with the same id does not
        // block creation.
        if (interstitialAgents.containsKey(id)) throw Error("Placement already exist")
        val agent = SuperAwesomeAgent(id, isVideo, false)
        interstitialAgents[id] = agent
        return agent
    }

    @Throws(Exception::class)
    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo) {
            SAVideoAd.enableTestMode()
        }
        // The demo placement is used in demo mode; without the setting, as for the interstitial,
        // no agent is created.
        val id = info.getInt("reward_Id", 30479, null)
        if (rewardedAgents.containsKey(id)) throw Error("Placement already exist")
        // Rewarded agents are always video and pass closeButtonWarning=true, which also lets
        // adEnded report completion in handleEvent.
        val agent = SuperAwesomeAgent(id, true, true)
        rewardedAgents[id] = agent
        return agent
    }

    @Throws(Exception::class)
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) {
            SuperAwesomeBannerAgent(30471, 30475, 30472)
        } else {
            // Missing banner ids become 0, and requestAd reports a wrong size when the id chosen
            // for the current size is below 1.
            val settings = info.readSettings()
            SuperAwesomeBannerAgent(
                settings.optInt("banner_Id", 0),
                settings.optInt("banner_tablet", 0),
                settings.optInt("banner_mpu", 0)
            )
        }
    }

    /**
     * Wraps one placement and is also a () -> Unit, so CASHandler.main can run loadAd through
     * invoke. Load and show results arrive through handleEvent from the provider's onEvent, not
     * from load itself.
     */
    private class SuperAwesomeAgent(
        private val placementId: Int,
        private val isVideo: Boolean,
        private val closeButtonWarning: Boolean
    ) : MediationAgent(), () -> Unit {
        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun isAdReady(): Boolean = checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return if (isVideo) {
                SAVideoAd.hasAdAvailable(placementId)
            } else {
                SAInterstitialAd.hasAdAvailable(placementId)
            }
        }

        /**
         * If the SDK already holds an ad for this placement, success is reported at once.
         * Otherwise loading is scheduled through CASHandler.main with zero delay, and the result
         * comes back as an event.
         */
        override fun requestAd() {
            if (isAdReady()) {
                onAdLoaded()
                return
            } else {
                CASHandler.main(0L, this)
            }
        }

        override fun invoke() = loadAd()

        fun loadAd() {
            try {
                if (isVideo) {
                    SAVideoAd.load(placementId, CASWeakActivity.get())
                } else {
                    SAInterstitialAd.load(placementId, CASWeakActivity.get())
                }
            } catch (e: Throwable) {
                // Only exceptions thrown by the load call are reported here; SDK failures arrive
                // later as adFailedToLoad or adEmpty events.
                onAdFailedToLoad(e.toString())
            }
        }

        override fun showAd() {
            // Set before play so show-time events are forwarded; while it is false, shown,
            // clicked, ended, closed and failed-to-show events are ignored.
            isShowing = true
            if (isVideo) {
                // The close-button warning is static SAVideoAd state, so it is set before every
                // play to match this agent.
                SAVideoAd.setCloseButtonWarning(closeButtonWarning)
                SAVideoAd.play(placementId, CASWeakActivity.get())
            } else {
                SAInterstitialAd.play(placementId, CASWeakActivity.get())
            }
        }

        private var isShowing = false

        /**
         * Load events are forwarded whatever isShowing is. adClosed and adFailedToShow clear
         * isShowing, so a repeated close or failure is not reported twice.
         */
        fun handleEvent(event: SAEvent?) {
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")

                SAEvent.adShown -> if (isShowing) onAdShown()
                SAEvent.adClicked -> if (isShowing) onAdClicked()
                SAEvent.adEnded -> if (isShowing && closeButtonWarning) onAdCompleted()

                SAEvent.adClosed -> if (isShowing) {
                    isShowing = false
                    onAdClosed()
                }
                SAEvent.adFailedToShow -> if (isShowing) {
                    isShowing = false
                    Log.e("CAS", "Catched SuperAwesome", Error())
                    showFailed("Internal", -1L)
                }
                else -> {
                }
            }
        }
    }

    override fun getRequiredVersion(): String = MIN_SDK_VERSION

    override fun isEarlyInit(): Boolean = false

    companion object {
        private const val MODE_LOAD = 2
        private const val MIN_SDK_VERSION = "7.2.15"
    }

    /**
     * Chooses one of three placement ids by loadedSizeIndex, builds a new SABannerAd on each
     * request and plays it on the first showAd after that request.
     */
    private class SuperAwesomeBannerAgent(
        private val mainId: Int,
        private val tabletId: Int,
        private val mpuId: Int
    ) : MediationBannerAgent(), SAInterface {
        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun isAdReady(): Boolean {
            // A null view counts as not ready, even when the base class reports ready.
            return super.isAdReady() && getView()?.hasAdAvailable() == true
        }

        /**
         * Drawn once per agent and given to every SABannerAd it creates.
         */
        private val randomId = SAUtils.randomNumberBetween(1000000, 1500000)

        private var ad: SABannerAd? = null
        /**
         * Set when a new banner is built; showAd clears it, so repeated shows do not call play
         * again.
         */
        private var playPending = false

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            }

            // Index 1 picks tabletId, 2 picks mpuId, and any other index picks mainId. For
            // example, index 2 with banner_mpu unset gives id 0, so onAdWrongSize is reported.
            val id = when (loadedSizeIndex) {
                1 -> tabletId
                2 -> mpuId
                else -> mainId
            }
            if (id < 1) {
                return onAdWrongSize()
            }

            // The earlier banner is closed and taken out of the container before a new one
            // replaces it.
            destroyMainThread(getView())
            ad = SABannerAd(CASWeakActivity.get()).apply {
                setId(randomId)
                setListener(this@SuperAwesomeBannerAgent)
                if (isDemo) setTestMode(true)
                setColorTransparent()
                layoutParams = ViewGroup.LayoutParams(
                    loadedSize.widthPixels(context), loadedSize.heightPixels(context)
                )
                load(id)
            }
            playPending = true
            super.requestAd()
        }

        override fun onEvent(adId: Int, event: SAEvent?) {
            // Events whose id is none of the three placement ids are dropped. adShown, adClosed
            // and other events not listed fall through to the log.
            if (mainId != adId && adId != tabletId && adId != mpuId) return
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> onAdLoaded()
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToShow -> showFailed("Internal", 4000L)
                SAEvent.adClicked -> onAdClicked()
                else -> log("Unknown event: $event")
            }
        }

        fun setView(view: SABannerAd?) {
            ad = view
        }

        override fun getView() = ad

        /**
         * The base cleanup runs first; a SABannerAd target is then closed, and other targets get
         * only the base handling.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is SABannerAd) target.close()
        }

        override fun showAd() {
            super.showAd()
            if (playPending) {
                playPending = false
                // Plays the banner built by the last requestAd, once.
                getView()!!.play(CASWeakActivity.get())
            }
        }

        /**
         * Clearing the reference makes isAdReady false, so the next requestAd builds a fresh view.
         */
        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(getView())
            setView(null)
        }
    }
}
