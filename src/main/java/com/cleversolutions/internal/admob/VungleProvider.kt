/*
 * Bridges the Vungle SDK into a mediation framework. The provider resolves placement IDs from
 * mediation settings, starts the SDK with banner refresh disabled, and forwards consent changes to
 * it. initMain stores the wrapper and calls Vungle.init with this object as InitCallback.
 * onSuccess pushes the stored CCPA and GDPR states before reporting success, while onError reports
 * failure and, on exception code 9, schedules a new init after 20 seconds. BannerAgent maps a
 * requested size to one of four Vungle sizes, loading MREC through the native ad API and the rest
 * through Banners. FullscreenAgent serves interstitial and rewarded placements and relays SDK
 * callbacks, filtered by placement ID, to the base agent.
 */
package com.cleversolutions.internal.admob

import android.graphics.Point
import android.util.Log
import android.view.Gravity
import android.widget.RelativeLayout

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.vungle.warren.AdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException

/**
 * The provider is itself the init callback, so initMain must run before onSuccess or onError can
 * find the wrapper they report to.
 */
internal class VungleProvider : MediationProvider, InitCallback, AdsSettings.OptionsListener {

    /**
     * Set only by initMain; while it is null, onSuccess logs an error instead of reporting.
     */
    private var wrapper: MediationWrapper? = null

    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    override fun getVersionAndVerify(): String {
        // The SDK version is read by reflection, so this throws ClassNotFoundException when the
        // Vungle SDK is not on the classpath.
        val buildClazz = Class.forName("com.vungle.warren.BuildConfig")
        return buildClazz.getField("VERSION_NAME").get(null) as String
    }

    override fun getRequiredVersion() = "6.8.1"

    override fun isEarlyInit() = false

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Demo mode ignores settings and uses fixed test placements for both the banner and the
        // MREC format.
        if (info.isDemo) {
            return BannerAgent("TESTBANNER-8813708", "FIRSTMREC-8912140")
        }
        val settings = info.readSettings()
        val banner = settings.optString("banner_PlacementID", "")
        val mrec = settings.optString("banner_MREC", "")
        // Either ID alone is enough, and requestLoad later fails only the format whose ID is
        // empty; throwing when both are empty stops the agent from being created.
        if (banner.isEmpty() && mrec.isEmpty()) {
            throw Error("Empty ID")
        }
        return BannerAgent(banner, mrec)
    }

    /**
     * The provider is passed in so the agent can route an exception with code 9 back to the
     * provider's onError.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent = FullscreenAgent(
        info.getString("inter_PlacementID", "INTERSECOND-0096367", null), this
    )

    override fun initRewarded(info: MediationInfo): MediationAgent = FullscreenAgent(
        info.getString("reward_PlacementID", "REWARDEDFIRST-0141133", null), this
    )

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
        // An app ID already on the wrapper is kept; only an empty one is filled from the
        // ApplicationID setting.
        if (wrapper.appID.isEmpty()) {
            wrapper.appID = info.getString("ApplicationID", "YOUR_VUNGLE_APP_ID", "")
        }
    }

    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper
        // Reporting failure and returning here keeps Vungle.init from being called with an empty
        // ID.
        if (wrapper.appID.isEmpty()) {
            wrapper.onInitialized(false, "App ID Not Found")
            return
        }

        val builder = VungleSettings.Builder()
        // Banner refresh is off at SDK level, so a new banner comes only from a BannerAgent
        // request.
        builder.disableBannerRefresh()
        Vungle.init(wrapper.appID, CASWeakActivity.appContext, this, builder.build())
    }

    override fun onCCPAStateChanged(doNotSell: Boolean?) {
        doNotSell?.let {
            // A null value leaves the SDK status untouched; doNotSell=false maps to OPTED_IN and
            // true to OPTED_OUT, the opposite sense of the GDPR mapping below.
            Vungle.updateCCPAStatus(if (!it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT)
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {}
    override fun onAutoCacheAdAvailable(placementId: String?) {}
    override fun onMuteAdSoundsChanged(mute: Boolean) {}

    override fun onGDPRStateChanged(hasConsent: Boolean?) {
        hasConsent?.let {
            // hasConsent=true maps to OPTED_IN; the string argument is passed to the SDK as the
            // consent message version.
            Vungle.updateConsentStatus(
                if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT, "1.0"
            )
        }
    }

    override fun onTaggedForChildrenChanged(underAge: Boolean?) {}

    override fun onSuccess() {
        // The local copy lets the null check hold as a smart cast on the mutable field.
        val wrapper = wrapper
        if (wrapper != null) {
            // Stored privacy states are applied only after init succeeds and before success is
            // reported, so agents that load after onInitialized start with them set.
            onCCPAStateChanged(wrapper.settings.doNotSell)
            onGDPRStateChanged(wrapper.settings.consent)
            wrapper.onInitialized(true, "")
        } else {
            Log.e("CAS", "Vungle initialize not found Network Wrapper")
        }
    }

    override fun onError(throwable: VungleException?) {
        try {
            val wrapper = wrapper!!
            // On code 9, initMain is posted again after 20000 ms with the same wrapper, yet
            // failure is still reported now; a later success calls onInitialized(true) again.
            if (throwable != null && throwable.exceptionCode == 9) {
                // Retrying initialization in case of callback:
                // "A Vungle SDK operation was called before initialization"
                CASHandler.post(20000L) {
                    initMain(wrapper)
                }
            }
            wrapper.onInitialized(false, throwable?.localizedMessage ?: "Unknown error")
        } catch (e: ClassCastException) {
            Log.e("CAS", "Catched Vungle onError callback", e)
        }
    }

    /**
     * One agent serves both the standard banner placement and the MREC placement; which one is
     * active follows loadedSizeIndex, where index 3 means MREC.
     */
    private class BannerAgent(
        private val bannerPlacement: String,
        private val mrecPlacement: String
    ) : MediationBannerAgent(),
        LoadAdCallback, PlayAdCallback {

        override fun getVersionInfo() = "6.8.1"

        /**
         * Container returned by getView. It is created on the first load unless setView supplied
         * one, and it outlives the individual ads.
         */
        private var referenceView: RelativeLayout? = null
        /**
         * At most one of banner and nativeAd is filled by onAdLoad, matching the size index;
         * disposeAd clears both.
         */
        private var banner: VungleBanner? = null
        private var nativeAd: VungleNativeAd? = null
        override fun getView() = referenceView

        fun setView(view: RelativeLayout?) {
            referenceView = view
        }

        private val isMrecLoaded get() = super.loadedSizeIndex == 3

        /**
         * Readiness needs both the base cached flag and the SDK object for the current format, so
         * after disposeAd it reads false.
         */
        override fun isAdCached(): Boolean {
            return if (isMrecLoaded) {
                nativeAd != null && super.isAdCached()
            } else {
                banner != null && super.isAdCached()
            }
        }

        /**
         * Skips the size search only when the same size is requested again and an index is already
         * set; if no candidate size fits the requested size, the request is dropped with no load,
         * and findClosestSize reports the wrong size.
         */
        override fun requestAd() {
            // The positions in this array line up with the cases of selectAdSize: position 1
            // (320x50) leads to BANNER and position 3 (300x250) to VUNGLE_MREC.
            if (loadedSize != size || loadedSizeIndex < 0) {
                // Not requested or requested different size
                if (findClosestSize(arrayOf(
                        Point(300, 50),
                        Point(320, 50),
                        Point(728, 90),
                        Point(300, 250)
                    )) < 0
                ) return
            }

            // When isAdReady holds, onAdLoaded is signalled with no new SDK request; otherwise the
            // old SDK objects are released before the new load starts.
            if (isAdReady()) {
                onAdLoaded()
            } else {
                disposeAd()
                requestLoad(this)
                super.requestAd()
            }
        }

        private fun requestLoad(callback: LoadAdCallback) {
            // A missing ID for the chosen format fails the load at once, without calling the SDK.
            if (isMrecLoaded) {
                if (mrecPlacement.isEmpty()) {
                    onAdFailedToLoad("Undefined zone for size")
                } else {
                    val config = AdConfig()
                    config.adSize = selectAdSize()
                    config.isMuted = true
                    // MREC loads through Vungle.loadAd with a muted AdConfig, while other sizes
                    // use Banners.loadBanner; onAdLoad then fetches the matching object.
                    Vungle.loadAd(mrecPlacement, config, callback)
                }
            } else if (bannerPlacement.isEmpty()) {
                onAdFailedToLoad("Undefined zone for size")
            } else {
                Banners.loadBanner(bannerPlacement, selectAdSize(), callback)
            }
        }

        override fun onAdLoad(placementReferenceId: String?) {
            if (referenceView == null) {
                referenceView = RelativeLayout(CASWeakActivity.appContext)
            }
            if (isMrecLoaded) {
                // A load callback naming any other placement fails this request rather than being
                // ignored.
                if (placementReferenceId != mrecPlacement) {
                    onAdFailedToLoad("Loaded wrong Ad format placement: $placementReferenceId")
                    return
                }
                val config =AdConfig()
                config.isMuted = true
                config.adSize = AdConfig.AdSize.VUNGLE_MREC
                val nativeAd = Vungle.getNativeAd(mrecPlacement, config, this)
                // A null ad and a null rendered view both count as missing resources; the view is
                // rendered here but attached only in showAd.
                if (nativeAd?.renderNativeView() == null) {
                    onAdFailedToLoad("Missing resources")
                    return
                } else {
                    this.nativeAd = nativeAd
                    nativeAd.setAdVisibility(false)
                }
            } else {
                if (placementReferenceId != bannerPlacement) {
                    onAdFailedToLoad("Loaded wrong Ad format placement: $placementReferenceId")
                    return
                }
                val banner = Banners.getBanner(bannerPlacement, selectAdSize(), this)
                if (banner == null) {
                    onAdFailedToLoad("Missing resources")
                    return
                } else {
                    this.banner = banner
                    // With lifecycle management disabled, visibility and destruction are driven
                    // only by showAd, hideAd and onDestroyMainThread.
                    banner.disableLifeCycleManagement(true)
                    banner.renderAd()
                    // The banner stays hidden until showAd adds it to referenceView.
                    banner.setAdVisibility(false)
                    banner.setGravity(Gravity.CENTER)
                }
            }
            onAdLoaded()
        }

        override fun onError(placementReferenceId: String?, throwable: VungleException?) {
            // Errors for unrelated placements are ignored; code 1 is reported as No Fill, anything
            // else with the exception message.
            if (placementReferenceId == bannerPlacement || placementReferenceId == mrecPlacement)
                if (throwable != null && throwable.exceptionCode == 1) {
                    onAdFailedToLoad("No Fill")
                } else {
                    onAdFailedToLoad(throwable?.localizedMessage ?: "Unknown error")
                }
        }

        override fun showAd() {
            // Precondition: onAdLoad has stored the SDK object and referenceView exists, since
            // both are dereferenced with !!.
            super.showAd()
            if (isMrecLoaded) {
                val nativeAd = nativeAd!!
                // For MREC, renderNativeView is called again to get the view that is attached.
                val view = nativeAd.renderNativeView()
                referenceView!!.addView(view, createCenteredParams())
                nativeAd.setAdVisibility(true)
            } else {
                val banner = banner!!
                referenceView!!.addView(banner, createCenteredParams())
                banner.setAdVisibility(true)
            }
        }

        override fun hideAd() {
            if (isMrecLoaded) {
                nativeAd?.setAdVisibility(false)
            } else {
                banner?.setAdVisibility(false)
            }
            // Removing the children detaches the ad view while the SDK object is kept, so a later
            // showAd can attach it again.
            referenceView?.removeAllViews()
            super.hideAd()
        }

        override fun disposeAd() {
            super.disposeAd()
            // Both objects are handed to destroyMainThread before the fields are cleared, and null
            // fields are passed as they are.
            destroyMainThread(banner)
            destroyMainThread(nativeAd)
            banner = null
            nativeAd = null
        }

        /**
         * Hides the ad first, then releases it with the call its SDK type needs: destroyAd for a
         * banner, finishDisplayingAd for the native MREC.
         */
        override fun onDestroyMainThread(ad: Any) {
            super.onDestroyMainThread(ad)
            if (ad is VungleBanner) {
                ad.setAdVisibility(false)
                ad.destroyAd()
            } else if (ad is VungleNativeAd) {
                ad.setAdVisibility(false)
                ad.finishDisplayingAd()
            }
        }

        override fun onAdClick(placementReferenceId: String?) {
            if (placementReferenceId == bannerPlacement || placementReferenceId == mrecPlacement) {
                onAdClicked()
            }
        }

        private fun createCenteredParams(): RelativeLayout.LayoutParams {
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            return params
        }

        /**
         * Maps the index chosen in requestAd to a Vungle size; any other index, -1 included, falls
         * back to BANNER_SHORT.
         */
        private fun selectAdSize() = when (loadedSizeIndex) {
            0 -> AdConfig.AdSize.BANNER_SHORT
            1 -> AdConfig.AdSize.BANNER
            2 -> AdConfig.AdSize.BANNER_LEADERBOARD
            3 -> AdConfig.AdSize.VUNGLE_MREC
            else -> AdConfig.AdSize.BANNER_SHORT
        }

        /**
         * For banners, clicks are the only playback callback that is forwarded.
         */
        override fun onAdEnd(placementReferenceId: String?) {}
        override fun onAdEnd(id: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {}
        override fun onAdLeftApplication(placementReferenceId: String?) {}
        override fun onAdRewarded(id: String?) {}
        override fun onAdStart(placementReferenceId: String?) {}
        override fun onAdViewed(placementReferenceId: String?) {}
    }

    /**
     * Used for both interstitial and rewarded ads; the SDK keeps the loaded ad, so the agent holds
     * only the placement ID.
     */
    private class FullscreenAgent(
        private val placement: String,
        private val provider: VungleProvider
    ) : MediationAgent(), LoadAdCallback, PlayAdCallback {

        override fun getVersionInfo() = "6.8.1"

        /**
         * Goes through checkAdReadyMainThread, whose main-thread check here is Vungle.canPlayAd
         * for the placement.
         */
        override fun isAdReady(): Boolean = checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return Vungle.canPlayAd(placement)
        }

        override fun requestAd() {
            Vungle.loadAd(placement, this)
        }

        override fun showAd() {
            val config = AdConfig()
            // Muting follows the framework setting at show time, while banner and MREC loads are
            // always muted.
            config.isMuted = adSettings.mutedAdSounds
            Vungle.playAd(placement, config, this)
        }

        // Used only in LoadAdCallback
        override fun onAdLoad(placementReferenceId: String?) {
            if (placementReferenceId == placement) {
                onAdLoaded()
            }
        }

        override fun onError(placementReferenceId: String?, throwable: VungleException?) {
            // Code 9 goes to the provider whatever the placement, and no load failure is reported
            // to this agent for it.
            if (throwable != null && throwable.exceptionCode == 9) {
                // Retrying initialization in case of callback:
                // "A Vungle SDK operation was called before initialization"
                provider.onError(throwable)
            } else if (placementReferenceId == placement) {
                if (throwable != null && throwable.exceptionCode == 1) {
                    onAdFailedToLoad("No Fill")
                } else {
                    onAdFailedToLoad(throwable?.localizedMessage ?: "Unknown error")
                }
            }
        }

        // Used only in PlayAdCallback
        override fun onAdClick(placementReferenceId: String?) {
            if (placementReferenceId == placement) {
                onAdClicked()
            }
        }

        /**
         * Only the one-argument onAdEnd closes the ad; the three-argument overload below does
         * nothing.
         */
        override fun onAdEnd(id: String?) {
            if (id == placement) {
                onAdClosed()
            }
        }

        /**
         * A reward for this placement is reported as onAdCompleted.
         */
        override fun onAdRewarded(id: String?) {
            if (id == placement) {
                onAdCompleted()
            }
        }

        override fun onAdStart(placementReferenceId: String?) {
            if (placementReferenceId == placement) {
                onAdShown()
            }
        }

        override fun onAdEnd(id: String?, wasSuccessfulView: Boolean, wasCallToActionClicked: Boolean) {}
        override fun onAdViewed(id: String?) {}
        override fun onAdLeftApplication(id: String?) {}
    }
}
