/*
 * Connects the AdColony SDK to the mediation framework. prepareSettings collects the app ID and
 * zone IDs, and initMain configures AdColony once with those zones and the current GDPR/CCPA
 * consent. The init* methods then create one agent per ad format. Each banner or interstitial
 * agent owns a listener that filters SDK callbacks by zone ID and turns them into load, show,
 * close and click events. Rewards arrive through one global listener on the provider, which finds
 * the rewarded agent by zone ID, so each rewarded zone may be registered only once.
 */
package com.cleversolutions.internal.admob

import android.graphics.Point
import android.util.Log
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity

class AdColonyProvider : MediationProvider, AdsSettings.OptionsListener,
    AdColonyRewardListener {

    /**
     * Zone IDs gathered by prepareSettings and handed to AdColony.configure in initMain; initMain
     * empties the set right after configure.
     */
    private val zoneIds = HashSet<String>()
    /**
     * Rewarded agents keyed by zone ID, so onReward can route a completed reward to the agent that
     * loaded that zone.
     */
    private val rewardedAgents = LinkedHashMap<String, InterstitialAgent>()

    override fun getVersionAndVerify() = Adapter_Version

    override fun getRequiredVersion() = ""

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(2)

        // In demo mode a fixed app ID is set only when none exists, and the same three default
        // zones that the init* methods fall back to are registered.
        if (info.isDemo) {
            if (wrapper.appID.isEmpty()) {
                wrapper.appID = "app185a7e71e1714831a49ec7"
            }
            zoneIds.add("vz785bc8d42d9c43fdaf")
            zoneIds.add("vz06e8c32a037749699e7050")
            zoneIds.add("vz1fd5a8b2bf6841a0a4b826")
        } else {
            // Otherwise each non-empty banner, interstitial and rewarded ID from the stored
            // settings is added; a zone repeated across formats is kept once by the set.
            val data = info.readSettings()

            if (wrapper.appID.isEmpty()) {
                wrapper.appID = data.optString("appId", "")
            }

            var zoneId = data.optString("banner_Id", "")
            if (zoneId.isNotEmpty()) {
                zoneIds.add(zoneId)
            }
            zoneId = data.optString("inter_Id", "")
            if (zoneId.isNotEmpty()) {
                zoneIds.add(zoneId)
            }
            zoneId = data.optString("reward_Id", "")
            if (zoneId.isNotEmpty()) {
                zoneIds.add(zoneId)
            }
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Falls back to the demo banner zone when the settings have no banner ID.
        val zoneId = info.getString("banner_Id", "vz785bc8d42d9c43fdaf", null)
        return BannerAgent(zoneId)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val zoneId = info.getString("inter_Id", "vz06e8c32a037749699e7050", null)
        return InterstitialAgent(zoneId, false)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val zoneId = info.getString("reward_Id", "vz1fd5a8b2bf6841a0a4b826", null)
        // A second agent for the same zone would overwrite the map entry and cut the first agent
        // off from reward callbacks, so the duplicate is refused.
        if (rewardedAgents.containsKey(zoneId)) {
            throw Exception("Placement already exist")
        }
        val agent = InterstitialAgent(zoneId, true)
        rewardedAgents[zoneId] = agent
        return agent
    }

    override fun initMain(wrapper: MediationWrapper) {
        // Initialization needs an app ID and at least one zone; without them it reports failure
        // and never touches the SDK.
        if (wrapper.appID.isEmpty()) {
            wrapper.onInitialized(false, "App ID Not found")
            return
        }
        if (zoneIds.isEmpty()) {
            wrapper.onInitialized(false, "Have no zones")
            return
        }
        val activity = CASWeakActivity.get()
        // Subscribes to option changes so onGDPRStateChanged and onCCPAStateChanged can keep
        // AdColony's options current after configuration.
        wrapper.settings.optionChangedEvent.add(this)
        val appOptions = AdColonyAppOptions()
        appOptions.setTestModeEnabled(wrapper.isDemoAdMode)

        val gdprState = wrapper.settings.consent
        // A null consent marks GDPR as not required; true maps to "1", and both false and null map
        // to "0".
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, gdprState != null)
        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (gdprState == true) "1" else "0")

        // CCPA consent is given only when the user explicitly did not opt out of sale
        val ccpaState = wrapper.settings.doNotSell
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, ccpaState != null)
        appOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, if (ccpaState == false) "1" else "0")

        appOptions.setKeepScreenOn(true)
        // All collected zones are passed at once, and the Boolean result chooses between a delayed
        // init and a failure report.
        val done =
            AdColony.configure(activity.application, appOptions, wrapper.appID, *zoneIds.toTypedArray())
        // The zones have already been passed to configure, so clearing them means a later
        // prepareSettings starts from an empty set.
        zoneIds.clear()
        // One reward listener serves every rewarded agent; see onReward.
        AdColony.setRewardListener(this)
        if (done) {
            wrapper.onInitializeDelayed()
        } else {
            wrapper.onInitialized(false, "Internal Error on Configuration")
        }
    }

    override fun onTaggedForChildrenChanged(tfc: Boolean?) {

    }

    override fun onGDPRStateChanged(state: Boolean?) {
        // Skips the update when AdColony returns no app options; otherwise it applies the same
        // GDPR mapping as initMain and pushes the options back.
        val appOptions = AdColony.getAppOptions() ?: return
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, state != null)
        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (state == true) "1" else "0")
        AdColony.setAppOptions(appOptions)
    }

    override fun onCCPAStateChanged(state: Boolean?) {
        val appOptions = AdColony.getAppOptions() ?: return
        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, state != null)
        // This is the same inverted mapping as initMain: only an explicit false for do-not-sell
        // gives consent "1", while true or null gives "0".
        appOptions.setPrivacyConsentString(AdColonyAppOptions.CCPA, if (state == false) "1" else "0")
        AdColony.setAppOptions(appOptions)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    override fun onDebugModeChanged(enabled: Boolean) {
    }

    override fun isEarlyInit(): Boolean {
        return false
    }

    /**
     * Called by AdColony for any zone; a null or unsuccessful reward only logs.
     */
    override fun onReward(reward: AdColonyReward?) {
        if (reward == null) {
            Log.e("CAS", "AdColony rewarded callback received with NULL identifier")
            return
        }
        val zoneId = reward.zoneID
        if (reward.success()) {
            // Completion is delivered through CASHandler.post, and the safe call ignores a zone
            // that has no registered rewarded agent.
            CASHandler.post {
                rewardedAgents[zoneId]?.onAdCompleted()
            }
        } else Log.w("CAS", "AdColony rewarded callback received are not success")
    }

    private class BannerAgent(val zoneId: String) :
        MediationBannerAgent() {
        /**
         * The listener keeps a reference to this agent so SDK callbacks can set adView and fire
         * events.
         */
        private val listener = BannerListener(this)
        private var adView: AdColonyAdView? = null

        override fun getVersionInfo() = Adapter_Version

        override fun requestAd() {
            // Proceeds when the previously matched size still equals the requested size, or when
            // findClosestSize finds one of the four supported sizes. loadedSizeIndex, read below,
            // follows this array's order; for example, index 1 (728x90) maps to LEADERBOARD.
            if ((loadedSize == size && loadedSizeIndex >= 0) ||
                findClosestSize(
                    arrayOf(
                        Point(320, 50),
                        Point(728, 90),
                        Point(300, 250),
                        Point(160, 600)
                    )
                ) >= 0
            ) {
                // A view that is already loaded is reported again instead of being requested anew.
                if (isAdReady()) {
                    onAdLoaded()
                } else {
                    val type = when (loadedSizeIndex) {
                        0 -> AdColonyAdSize.BANNER
                        1 -> AdColonyAdSize.LEADERBOARD
                        2 -> AdColonyAdSize.MEDIUM_RECTANGLE
                        3 -> AdColonyAdSize.SKYSCRAPER
                        else -> {
                            // An index outside 0..3 means no supported size, so the request ends
                            // as a wrong-size result.
                            onAdWrongSize()
                            return
                        }
                    }
                    if (!AdColony.requestAdView(zoneId, listener, type)) {
                        onAdFailedToLoad("Failed request")
                    }

                    super.requestAd()
                }
            }
        }

        override fun getView() = adView

        /**
         * Destroys an AdColony view before the base cleanup; any other view type goes only to the
         * base.
         */
        override fun onDestroyMainThread(view: Any) {
            if (view is AdColonyAdView) view.destroy()
            super.onDestroyMainThread(view)
        }

        override fun onRefreshed(): Float {
            // Disposes the current view before the base refresh logic runs.
            disposeAd()
            return super.onRefreshed()
        }

        override fun disposeAd() {
            super.disposeAd()
            // The view is handed off for destruction before the field is cleared, because getView
            // reads the field.
            destroyMainThread(getView())
            adView = null
        }

        private class BannerListener(private val agent: BannerAgent) :
            AdColonyAdViewListener() {

            override fun onRequestFilled(ad: AdColonyAdView?) {
                // Comparing zone IDs makes callbacks for other zones no-ops; the old view is
                // detached before the new one is stored.
                if (agent.zoneId == ad?.zoneId) {
                    agent.detachView()
                    agent.adView = ad
                    agent.onAdLoaded()
                }
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                if (agent.zoneId == zone?.zoneID) {
                    agent.adView = null
                    agent.onAdFailedToLoad("No Fill")
                }
            }

            override fun onOpened(ad: AdColonyAdView?) {
                if (agent.zoneId == ad?.zoneId) {
                    agent.onAdShown()
                }
            }

            override fun onClosed(ad: AdColonyAdView?) {
                if (agent.zoneId == ad?.zoneId) {
                    agent.onAdClosed()
                }
            }

            override fun onLeftApplication(ad: AdColonyAdView?) {
                if (agent.zoneId == ad?.zoneId) {
                    agent.onAdClicked()
                }
            }

            /**
             * Clicks are reported from onLeftApplication; this callback only logs.
             */
            override fun onClicked(ad: AdColonyAdView?) {
                agent.log("On Ad Clicked event")
            }
        }
    }

    /**
     * Serves both interstitial and rewarded formats; the rewarded flag only adds a zone-type check
     * when a request is filled.
     */
    private class InterstitialAgent(val zoneId: String, private val rewarded: Boolean) :
        MediationAgent() {

        private val listener = InterstitialListener(this)
        private var ad: AdColonyInterstitial? = null

        override fun getVersionInfo() = Adapter_Version

        override fun requestAd() {
            if (!AdColony.requestInterstitial(zoneId, listener)) {
                onAdFailedToLoad("Failed request")
            }
        }

        override fun isAdCached(): Boolean {
            // Counts as cached only while an AdColonyInterstitial is held and the base also
            // reports it cached.
            return ad != null && super.isAdCached()
        }

        override fun isAdReady(): Boolean {
            // Being ready also requires a network connection.
            return super.isAdReady() && CASHandler.isNetworkConnected()
        }

        override fun showAd() {
            val done = ad!!.show()
            if (!done) {
                throw Exception("Show failed. Look at AdColony console for details.")
            }
        }

        override fun disposeAd() {
            // Destroys the SDK object before the base disposal.
            ad?.destroy()
            ad = null
            super.disposeAd()
        }

        private class InterstitialListener(private val agent: InterstitialAgent) :
            AdColonyInterstitialListener() {

            override fun onRequestFilled(ad: AdColonyInterstitial?) {
                if (agent.zoneId == ad?.zoneID) {
                    // For a rewarded agent, a fill from a zone that AdColony reports as
                    // non-rewarded is rejected; a null zone lookup lets the fill through.
                    if (agent.rewarded) {
                        val zone = AdColony.getZone(agent.zoneId)
                        if (zone != null && !zone.isRewarded) {
                            agent.onAdFailedToLoad(
                                "Zone used for rewarded video is not a rewarded video zone",
                                600.0f
                            )
                            return
                        }
                    }
                    agent.setAd(ad)
                    agent.onAdLoaded()
                }
            }

            override fun onRequestNotFilled(zone: AdColonyZone?) {
                if (agent.zoneId == zone?.zoneID) {
                    agent.setAd(null)
                    agent.onAdFailedToLoad("No Fill")
                }
            }

            override fun onOpened(ad: AdColonyInterstitial?) {
                if (agent.zoneId == ad?.zoneID) {
                    agent.onAdShown()
                }
            }

            override fun onClosed(ad: AdColonyInterstitial?) {
                if (agent.zoneId == ad?.zoneID) {
                    agent.onAdClosed()
                }
            }

            override fun onLeftApplication(ad: AdColonyInterstitial?) {
                if (agent.zoneId == ad?.zoneID) {
                    agent.onAdClicked()
                }
            }

            /**
             * An expiring ad is dropped and reported as a load failure, so it is not kept for
             * showing.
             */
            override fun onExpiring(ad: AdColonyInterstitial?) {
                if (agent.zoneId == ad?.zoneID) {
                    agent.setAd(null)
                    agent.onAdFailedToLoad("Content expiring", 1f)
                }
            }

            override fun onClicked(ad: AdColonyInterstitial?) {
                agent.log("On Ad Clicked event")
            }
        }

        /**
         * Used by the listener to store the filled interstitial or clear it on no-fill or expiry.
         */
        fun setAd(ad: AdColonyInterstitial?) {
            this.ad = ad
        }
    }

    companion object {
        /**
         * Returned both as the provider's verified version and as each agent's version info.
         */
        const val Adapter_Version = "4.3.0"
    }

}
