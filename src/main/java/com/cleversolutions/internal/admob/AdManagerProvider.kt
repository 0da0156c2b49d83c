/*
 * Connects Google Ad Manager publisher ads to the mediation framework. The provider reports itself
 * initialized at once and builds banner, interstitial and rewarded agents from ad unit IDs in the
 * mediation info, falling back to sample unit paths. Banner and interstitial agents create their
 * ad object on the calling thread and then post themselves to CASHandler.main. There, invoke
 * attaches the agent's listener and starts the load. Rewarded ads reuse
 * AdMobProvider.RewardedAgent with a true flag.
 */
package com.cleversolutions.internal.admob

import android.graphics.Color
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

class AdManagerProvider : MediationProvider {

    override fun getVersionAndVerify(): String = "19.5.0"

    override fun getRequiredVersion(): String = ""

    override fun isEarlyInit(): Boolean = false

    override fun initMain(wrapper: MediationWrapper) {
        // Initialization does no work and reports success with an empty message.
        wrapper.onInitialized(true, "")
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent = BannerAgent(info.getString("banner_AdUnit", "/6499/example/banner", null))

    override fun initInterstitial(info: MediationInfo): MediationAgent = InterstitialAgent(info.getString("inter_AdUnit", "/6499/example/interstitial", null))

    override fun initRewarded(info: MediationInfo): MediationAgent = AdMobProvider.RewardedAgent(info.getString("reward_AdUnit", "/6499/example/rewarded-video", null), true)


    /**
     * The agent implements Function0 so it can post itself to CASHandler.main as the load
     * callback.
     */
    private class BannerAgent(private val adUnitId: String) : MediationBannerAgent(false, 3), Function0<Unit> {
        private val listener = AdMobProvider.AdMobListener(this)
        private var adView: PublisherAdView? = null

        override fun getView(): PublisherAdView? = adView

        override fun getVersionInfo(): String = "19.5.0"

        override fun requestAd() {
            val currentView = getView()
            var reuse = currentView != null
            // A view is reused only when one exists and the requested size equals the size it was
            // built for; a reused view that is already ready reports loaded without a new request.
            if (reuse && size == loadedSize) {
                if (isAdReady()) {
                    onAdLoaded()
                    return
                }
            } else {
                reuse = false
            }
            // Otherwise the old view is disposed and a new one is built, and loadedSize records
            // its size for the next comparison.
            if (!reuse) {
                disposeAd()
                loadedSize = size
                val view = PublisherAdView(CASWeakActivity.appContext)
                adView = view
                view.setBackgroundColor(Color.TRANSPARENT)
                view.setAdSizes(AdMobProvider.toAdMobSize(size))
                view.adUnitId = adUnitId
            }
            CASHandler.main(0L, this)
            // Refresh is turned off only when the interval is exactly 30; an interval of 60, for
            // example, keeps it on.
            isRefreshable = adSettings.bannerRefreshInterval != 30
            super.requestAd()
        }

        /** Call in MainThread */
        override fun invoke() {
            try {
                // The view stays paused while it loads; showAd resumes it.
                val adView = getView()!!
                adView.pause()
                adView.adListener = listener
                adView.loadAd(AdMobProvider.createPublisherRequest(adSettings))
            } catch (e: Throwable) {
                // Any exception, including a missing view, becomes a load failure instead of
                // propagating.
                onAdFailedToLoad(e.toString())
            }
        }

        override fun hideAd() {
            getView()?.pause()
            super.hideAd()
        }

        override fun showAd() {
            isRefreshable = adSettings.bannerRefreshInterval != 30
            super.showAd()
            getView()!!.resume()
        }

        override fun disposeAd() {
            super.disposeAd()
            // The view goes to destroyMainThread before the field is cleared; onDestroyMainThread
            // destroys it when it is a PublisherAdView.
            destroyMainThread(getView())
            adView = null
        }

        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is PublisherAdView) target.destroy()
        }

    } // END Banner Agent


    private class InterstitialAgent(private val adUnitId: String) : MediationAgent(), Function0<Unit> {
        private var interstitialAd: PublisherInterstitialAd? = null
        private val listener = AdMobProvider.AdMobListener(this)

        override fun getVersionInfo(): String = "19.5.0"

        /**
         * Readiness needs an ad object and a passing checkAdReadyMainThread; isAdReadyMainThread
         * reads isLoaded and gives false when no ad exists.
         */
        override fun isAdReady(): Boolean = interstitialAd != null && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean = interstitialAd?.isLoaded ?: false

        override fun isAdCached(): Boolean {
            return interstitialAd != null && super.isAdCached()
        }

        override fun requestAd() {
            // Each request replaces the previous interstitial object, and the load is posted with
            // a delay argument of 30.
            interstitialAd = PublisherInterstitialAd(CASWeakActivity.appContext).apply {
                adUnitId = this@InterstitialAgent.adUnitId
            }
            CASHandler.main(30L, this)
        }

        /** Call in MainThread */
        override fun invoke() {
            try {
                interstitialAd!!.apply {
                    adListener = listener
                    loadAd(AdMobProvider.createPublisherRequest(adSettings))
                }
            } catch (e: Throwable) {
                onAdFailedToLoad(e.toString())
            }
        }

        override fun showAd() {
            // This throws if showAd is called before requestAd has created the ad.
            interstitialAd!!.show()
        }

    } // END Interstitial Agent

}
