/*
 * Connects the StartApp SDK to the mediation layer. prepareSettings fills in the app id, which
 * initMain needs. initMain then sets up the SDK on the main thread with the targeting and consent
 * settings and registers the provider to hear later option changes. The initBanner,
 * initInterstitial and initRewarded methods build agents whose StartApp callbacks are mapped onto
 * the MediationAgent callbacks. Each agent creates its StartApp ad object in requestAd, and showAd
 * depends on that object.
 */
package com.cleversolutions.internal.admob

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.MainThread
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
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.ads.banner.BannerBase
import com.startapp.sdk.ads.banner.BannerListener
import com.startapp.sdk.ads.banner.Mrec
import com.startapp.sdk.ads.banner.banner3d.Banner3D
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.SDKAdPreferences
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppAd.AdMode
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.VideoListener
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener
import com.startapp.sdk.adsbase.model.AdPreferences
import org.json.JSONObject

class StartAppProvider : MediationProvider, AdsSettings.OptionsListener {

    override fun getRequiredVersion() = "4.7.3"

    override fun isEarlyInit() = false

    override fun getVersionAndVerify(): String {
        return StartAppSDK.getVersion()
    }

    private var wrapper: MediationWrapper? = null

    override fun initMain(wrapper: MediationWrapper) {
        this.wrapper = wrapper
        // An empty app id fails initialization at once, before any StartApp call is made.
        if (wrapper.appID.isEmpty()) {
            wrapper.onInitialized(false, "App id is empty")
            return
        }

        // Test ads are switched on before init in demo mode and are never switched off here.
        if (wrapper.isDemoAdMode) StartAppSDK.setTestAdsEnabled(true)

        // SDK setup is posted to the main thread with zero delay, and any throwable inside it is
        // reported as a failed initialization.
        CASHandler.main(0L) {
            try {
                val context = CASWeakActivity.appContext
                val targeting = CAS.targetingOptions
                val sdkAdPrefs = SDKAdPreferences()
                // An age of 0 is treated as unset and is not passed to the SDK.
                if (targeting.age != 0) sdkAdPrefs.setAge(targeting.age)
                // Gender codes other than male and female leave gender unset.
                when (targeting.gender) {
                    TargetingOptions.GENDER_MALE -> sdkAdPrefs.setGender(SDKAdPreferences.Gender.MALE)
                    TargetingOptions.GENDER_FEMALE -> sdkAdPrefs.setGender(SDKAdPreferences.Gender.FEMALE)
                }
                StartAppSDK.init(context, wrapper.appID, sdkAdPrefs, false)
                StartAppAd.enableConsent(context, false)
                StartAppAd.disableSplash()
                StartAppAd.disableAutoInterstitial()

                // A null consent is sent nowhere. A known value is stored with the type "pas" and
                // the current time.
                val consent = wrapper.settings.consent
                if (consent != null) {
                    StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), consent)
                }

                // The listener is added only after the SDK calls succeed, so a failed init never
                // leads to forwarded option changes.
                wrapper.settings.optionChangedEvent.add(this)

                wrapper.onInitializeDelayed()
            } catch (e: Throwable) {
                Log.e("CAS", "Catched StartApp", e)
                // When the throwable has no localized message, the failure text becomes
                // "Throwable".
                wrapper.onInitialized(false, e.localizedMessage ?: "Throwable")
            }
        }

    }

    override fun onGDPRStateChanged(consent: Boolean?) {
        // A later GDPR change repeats the consent call made during init. A null value is ignored.
        if (consent != null) {
            StartAppSDK.setUserConsent(
                CASWeakActivity.appContext,
                "pas",
                System.currentTimeMillis(),
                consent
            )
        }
    }

    /**
     * CCPA, child-directed, mute and debug changes are all ignored by this provider.
     */
    override fun onCCPAStateChanged(state: Boolean?) {
    }

    override fun onTaggedForChildrenChanged(tagged: Boolean?) {
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    override fun onDebugModeChanged(enabled: Boolean) {
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        info.setLoadingModeDefault(3)
        // An app id that was already set is kept. Otherwise it is read from the info under the two
        // key spellings given, with empty as the default.
        if (wrapper.appID.isEmpty())
            wrapper.appID = info.getString("aplicationID", "ApplicationId", "")
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Demo banners get no tag, a min CPM of 0.0 that sets no floor, and 2D mode. The setting
        // banner_3DMode turns 3D on only when greater than 0, for example 1.
        return if (info.isDemo)
            StartAppBannerAgent(null, 0.0, false)
        else {
            val settings = info.readSettings()
            StartAppBannerAgent(
                settings.optStringOrNull("banner_tag"),
                settings.optDouble("banner_ecpm", -1.0),
                settings.optInt("banner_3DMode", 0) > 0
            )
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return if (info.isDemo)
            StartAppFullscreenAgent(StartAppAd.AdMode.AUTOMATIC, null, 0.0)
        else {
            val settings = info.readSettings()
            StartAppFullscreenAgent(
                StartAppAd.AdMode.AUTOMATIC,
                settings.optStringOrNull("inter_tag"),
                settings.optDouble("inter_ecpm", -1.0)
            )
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return if (info.isDemo)
            StartAppFullscreenAgent(StartAppAd.AdMode.REWARDED_VIDEO, null, 0.0)
        else {
            val settings = info.readSettings()
            StartAppFullscreenAgent(
                StartAppAd.AdMode.REWARDED_VIDEO,
                settings.optStringOrNull("reward_tag"),
                settings.optDouble("reward_ecpm", -1.0)
            )
        }
    }

    // Returns the value as text, or null when the key is absent
    private fun JSONObject.optStringOrNull(name: String): String? {
        // A value that is not a string is turned into text, so 123 becomes "123". With org.json,
        // an explicit JSON null is returned as the text "null".
        return when (val value = this.opt(name)) {
            is String -> value
            null -> null
            else -> value.toString()
        }
    }

    /**
     * Serves both interstitial and rewarded ads. It acts as the load, display and video listener
     * for its own StartAppAd.
     */
    private class StartAppFullscreenAgent(
        private val adMode: AdMode,
        private val adTag: String?,
        private val minCpm: Double
    ) : MediationAgent(), AdEventListener, AdDisplayListener,
        VideoListener {
        private var ad: StartAppAd? = null

        override fun requestAd() {
            // Each request replaces the previous StartAppAd. The video listener is set only for
            // rewarded ads, so onVideoCompleted fires only in that mode.
            this.ad = StartAppAd(CASWeakActivity.appContext).also {
                if (adMode == AdMode.REWARDED_VIDEO) it.setVideoListener(this)
            }
            CASHandler.main(0L) { loadAd() }
        }

        @MainThread
        private fun loadAd() {
            try {
                val settings = AdPreferences()
                if (adSettings.mutedAdSounds) settings.muteVideo()
                // A positive configured CPM wins. A negative one falls back to floorEcpm when that
                // is positive, so -1.0 with a floor of 1.5 gives 1.5. Zero, as in demo mode, sets
                // no minimum.
                if (minCpm > 0) settings.setMinCpm(minCpm)
                else if (minCpm < 0 && floorEcpm > 0) {
                    settings.setMinCpm(floorEcpm)
                }
                if (!adTag.isNullOrEmpty()) settings.setAdTag(adTag)
                // The ad is assigned in requestAd before this load is posted, so it is non-null
                // here.
                ad!!.loadAd(adMode, settings, this)
            } catch (e: Throwable) {
                // A throw while building or loading the ad is reported as a load failure carrying
                // the exception text.
                onAdFailedToLoad(e.toString())
            }
        }

        override fun getVersionInfo() = StartAppSDK.getVersion()

        /**
         * Returns false before the first request without touching the SDK.
         */
        override fun isAdReady() = ad != null && checkAdReadyMainThread()

        override fun isAdReadyMainThread() = ad?.isReady() ?: false

        override fun onVideoCompleted() {
            onAdCompleted()
        }

        override fun onReceiveAd(ad: Ad?) {
            onAdLoaded()
        }

        override fun onFailedToReceiveAd(ad: Ad?) {
            // An error message containing "204" is reported as "No Fill". Any other message is
            // passed through unchanged, and it may be null.
            if (ad != null && ad.errorMessage?.contains("204") == true)
                onAdFailedToLoad("No Fill")
            else onAdFailedToLoad(ad?.errorMessage)
        }

        override fun showAd() {
            // Uses the same ad tag as the load. This throws if requestAd was never called.
            ad!!.showAd(adTag, this)
        }

        override fun adClicked(ad: Ad?) {
            onAdClicked()
        }

        override fun adDisplayed(ad: Ad?) {
            onAdShown()
        }

        override fun adHidden(ad: Ad?) {
            onAdClosed()
        }

        override fun adNotDisplayed(ad: Ad?) {
            // A missing error message becomes an empty string, sent with code -1.
            showFailed(ad?.errorMessage ?: "", -1L)
        }

    }

    /**
     * Builds a new FrameLayout container for each load and centres the StartApp banner inside it
     * at the pixel size of the requested AdSize.
     */
    private class StartAppBannerAgent(
        private val adTag: String?,
        private val minCpm: Double,
        private val is3DMode: Boolean
    ) : MediationBannerAgent(), BannerListener {
        private var view: FrameLayout? = null
        private var banner: BannerBase? = null
        /**
         * True from onReceiveAd until the next showAd or disposeAd. showAd uses it to re-attach
         * the view once per received banner.
         */
        private var adLoaded = false

        override fun getView(): FrameLayout? {
            return view
        }

        fun setView(view: FrameLayout?) {
            this.view = view
        }

        override fun requestAd() {
            // When the base class already reports a ready banner, loaded is reported again without
            // a new StartApp request.
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // The size is captured before the load is posted, so loadBanner uses the size that was
            // current at request time.
            loadedSize = size
            CASHandler.main(0L) { loadBanner() }
            super.requestAd()
        }

        @MainThread
        private fun loadBanner() {
            try {
                val activity = CASWeakActivity.get()
                // The old view is detached before the new container replaces it.
                detachView()
                val container = FrameLayout(activity)
                container.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )

                val adPref = AdPreferences()
                if (minCpm > 0) adPref.setMinCpm(minCpm)
                else if (minCpm < 0 && floorEcpm > 0) {
                    adPref.setMinCpm(floorEcpm)
                }
                if (!adTag.isNullOrEmpty()) adPref.setAdTag(adTag)

                val adView: BannerBase
                // MEDIUM_RECTANGLE always gets an Mrec, even with 3D set. Other sizes get Banner3D
                // when the 3D flag is on and Banner otherwise.
                if (size == AdSize.MEDIUM_RECTANGLE)
                    adView = Mrec(activity, adPref, this)
                else if (is3DMode)
                    adView = Banner3D(activity, adPref, this)
                else
                    adView = Banner(activity, adPref, this)
                setView(container)
                this.banner = adView

                // The load receives the AdSize width and height as they are stored, while the
                // layout below converts them to pixels for the view's context.
                adView.loadAd(loadedSize.width, loadedSize.height)

                val width = loadedSize.widthPixels(adView.context)
                val height = loadedSize.heightPixels(adView.context)
                container.addView(adView, FrameLayout.LayoutParams(width, height, Gravity.CENTER))
            } catch (e: Throwable) {
                // On failure the references are cleared, so getView returns null and showAd would
                // throw.
                setView(null)
                this.banner = null
                onAdFailedToLoad(e.toString())
            }
        }

        override fun getVersionInfo() = StartAppSDK.getVersion()

        override fun onClick(view: View?) {
            onAdClicked()
        }

        override fun onReceiveAd(view: View?) {
            adLoaded = true
            onAdLoaded()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            // Resets the received flag and drops both references after the base dispose and the
            // main-thread destroy of the view.
            adLoaded = false
            setView(null)
            this.banner = null
        }

        override fun showAd() {
            // Throws when showAd is called without a banner from a successful loadBanner.
            val banner = banner!!
            super.showAd()
            // The re-attach applies only to a BannerStandard, and only once after each
            // onReceiveAd.
            if (adLoaded && banner is BannerStandard) {
                adLoaded = false
                // Re-attach the view once after a freshly received standard banner
                detachView()
                attachView()
            }
        }

        override fun onImpression(view: View?) {
        }

        override fun onFailedToReceiveAd(view: View?) {
            // The callback's view is ignored, and the error is read from the stored banner. A
            // "204" message maps to "No Fill" as for fullscreen ads.
            if (banner?.errorMessage?.contains("204") == true)
                onAdFailedToLoad("No Fill")
            else onAdFailedToLoad(banner?.errorMessage)
        }

    }
}
