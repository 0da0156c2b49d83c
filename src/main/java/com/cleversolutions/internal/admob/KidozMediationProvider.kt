/*
 * Connects the Kidoz SDK to the mediation framework as banner, interstitial and rewarded agents.
 * prepareSettings fills the app ID and token, from demo placeholders or the network settings, and
 * initMain checks both before it turns on SDK logging, initializes the SDK and subscribes to
 * option changes. SDK init results go to the wrapper. Each agent loads at once if the SDK reports
 * itself initialised; otherwise it calls initSdk with itself as the SDK listener and starts
 * loading from its own onInitSuccess.
 */
package com.cleversolutions.internal.admob

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.KidozInterstitial.AD_TYPE
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

class KidozMediationProvider : MediationProvider, SDKEventListener,
	AdsSettings.OptionsListener {

	/**
	 * Stays empty until prepareSettings fills it, and initMain treats an empty token as missing
	 * configuration.
	 */
	private var token = ""
	/**
	 * Set by initMain; initSdk dereferences it with !!, so agents that start the SDK depend on
	 * initMain having run first.
	 */
	private var wrapper: MediationWrapper? = null

	override fun getVersionAndVerify() = KidozSDK.getSDKVersion()
	override fun getRequiredVersion() = "0.8.8.8"
	override fun isEarlyInit() = false

	override fun initBanner(info: MediationInfo): MediationBannerAgent = KidozBannerAgent()
	override fun initInterstitial(info: MediationInfo): MediationAgent =
		KidozInterstitialAgent(AD_TYPE.INTERSTITIAL)

	override fun initRewarded(info: MediationInfo): MediationAgent =
		KidozInterstitialAgent(AD_TYPE.REWARDED_VIDEO)

	override fun initMain(wrapper: MediationWrapper) {
		this.wrapper = wrapper
		// If either value is empty, failure is reported, and the SDK is neither initialized nor
		// subscribed to option changes.
		if (wrapper.appID.isEmpty() || token.isEmpty()) {
			wrapper.onInitialized(false, "App ID or Token Not Found")
		} else {
			// Logging is set before initialize so that the SDK's own init output follows the debug
			// setting.
			onDebugModeChanged(wrapper.settings.debugMode)
			initSdk(this)
			wrapper.settings.optionChangedEvent.add(this)
		}
	}

	override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
		// Fills only when one of the two values is empty, but then overwrites both.
		if (wrapper.appID.isEmpty() || token.isEmpty()) {
			if (info.isDemo) {
				wrapper.appID = "KIDOZ_DEMO_APP_ID"
				token = "KIDOZ_DEMO_TOKEN"
			} else {
				val settings = info.readSettings()
				wrapper.appID = settings.optString("AppID", "")
				// Missing keys give empty strings, which initMain then rejects.
				token = settings.optString("Token", "")
			}
		}
	}

	override fun onMuteAdSoundsChanged(muted: Boolean) {}

	override fun onDebugModeChanged(enabled: Boolean) {
		KidozSDK.setLoggingEnabled(enabled)
	}

	override fun onGDPRStateChanged(state: Boolean?) {}
	override fun onCCPAStateChanged(state: Boolean?) {}
	override fun onTaggedForChildrenChanged(state: Boolean?) {}

	private fun initSdk(listener: SDKEventListener) {
		KidozSDK.setSDKListener(listener)
		KidozSDK.initialize(CASWeakActivity.get(), wrapper!!.appID, token)
	}

	override fun onInitError(message: String?) {
		// A null SDK message is passed on as an empty string.
		wrapper?.onInitialized(false, message ?: "")
	}

	override fun onInitSuccess() {
		wrapper?.onInitialized(true, "")
	}

	// Interstitial & Rewarded
	private inner class KidozInterstitialAgent(
		private val adType: AD_TYPE
	) : MediationAgent(), SDKEventListener {

		private var interstitial = KidozInterstitial(CASWeakActivity.get(), adType)
		/**
		 * The failure callbacks report only while this is true and then clear it, so one request
		 * gives at most one failure report.
		 */
		private var loadRequested = false

		private val listener = object :
			BaseInterstitial.IOnInterstitialEventListener,
			BaseInterstitial.IOnInterstitialRewardedEventListener {
			override fun onLoadFailed() {
				if (loadRequested) {
					loadRequested = false
					onAdFailedToLoad("Load Failed")
				}
			}

			override fun onNoOffers() {
				if (loadRequested) {
					loadRequested = false
					onAdFailedToLoad("No Fill")
				}
			}

			override fun onReady() {
				onAdLoaded()
			}

			override fun onOpened() {
				onAdShown()
			}

			override fun onClosed() {
				onAdClosed()
			}

			override fun onRewardReceived() {
				onAdCompleted()
			}

			override fun onRewardedStarted() {
				log("Rewarded Started")
			}
		}

		init {
			attachListener()
		}

		private fun attachListener() {
			interstitial.setOnInterstitialEventListener(listener)
			if (adType == AD_TYPE.REWARDED_VIDEO) {
				interstitial.setOnInterstitialRewardedEventListener(listener)
			}
		}

		override fun isAdReady(): Boolean {
			// Interstitials count as ready once loaded; rewarded videos also need a network
			// connection.
			return interstitial.isLoaded && (adType == AD_TYPE.INTERSTITIAL
					|| CASHandler.isNetworkConnected())
		}

		override fun getVersionInfo(): String {
			return KidozSDK.getSDKVersion()
		}

		override fun onInitSuccess() {
			// Recreate the interstitial once the SDK is initialized, with the same listeners
			interstitial = KidozInterstitial(CASWeakActivity.get(), adType)
			// Listeners must be attached again because they were set on the replaced instance.
			attachListener()
			interstitial.loadAd()
		}

		override fun onInitError(message: String?) {
			// Reported without checking loadRequested.
			onAdFailedToLoad(message)
		}

		override fun requestAd() {
			// An ad already loaded is reported at once, with no new load.
			if (isAdReady()) {
				onAdLoaded()
				return
			}
			loadRequested = true
			if (KidozSDK.isInitialised()) {
				interstitial.loadAd()
			} else {
				// This agent becomes the SDK listener, so its onInitSuccess recreates the ad and
				// loads it.
				initSdk(this)
			}
		}

		override fun showAd() {
			interstitial.show()
		}
	}

	// Banner
	private inner class KidozBannerAgent : MediationBannerAgent(), KidozBannerListener,
		() -> Unit, SDKEventListener {

		/**
		 * Created on the main thread by createBanner; null before that and after disposeAd.
		 */
		private var view: KidozBannerView? = null
		private var loadPending = false

		override fun getView(): KidozBannerView? {
			return view
		}

		override fun getVersionInfo(): String {
			return KidozSDK.getSDKVersion()
		}

		override fun onInitSuccess() {
			loadBannerAd()
		}

		override fun onInitError(message: String?) {
			if (loadPending) {
				loadPending = false
				onAdFailedToLoad(message)
			}
		}

		override fun requestAd() {
			// A requested 300x250 fails because 300 < 320, while 320x50 passes.
			if (size.width < 320 || size.height < 50) {
				// Not supported custom size
				onAdWrongSize()
				return
			}
			loadedSize = size
			loadPending = true
			if (KidozSDK.isInitialised()) {
				loadBannerAd()
			} else {
				initSdk(this)
			}
		}

		private fun loadBannerAd() {
			val view = view
			if (view == null) {
				// Posts this agent's invoke, and so createBanner, to the main thread with zero
				// delay.
				CASHandler.main(0L, this)
			} else {
				view.load()
				if (isAdReady()) {
					onAdLoaded()
					return
				}
			}
			// Reached after posting creation, and after loading an existing view that is not yet
			// ready.
			super.requestAd()
		}

		override fun invoke() {
			createBanner()
		}

		private fun createBanner() {
			// Any Throwable clears the view and is reported as a load failure with its text.
			try {
				val bannerView = KidozSDK.getKidozBanner(CASWeakActivity.get())
				bannerView.setKidozBannerListener(this)
				// The banner is laid out but stays hidden until showAd.
				bannerView.setLayoutWithoutShowing()
				view = bannerView
				bannerView.load()
			} catch (e: Throwable) {
				view = null
				onAdFailedToLoad(e.toString())
			}
		}

		override fun onBannerReady() {
			onAdLoaded()
		}

		override fun onBannerError(message: String?) {
			if (loadPending) {
				loadPending = false
				onAdFailedToLoad(message)
			}
		}

		override fun onBannerNoOffers() {
			if (loadPending) {
				loadPending = false
				onAdFailedToLoad("No Fill")
			}
		}

		override fun onBannerClose() {
			onAdFailedToLoad("Internal closed", 0f)
		}

		override fun onBannerViewAdded() {
		}

		/**
		 * Only targets that are KidozBannerView are destroyed here.
		 */
		override fun onDestroyMainThread(target: Any) {
			super.onDestroyMainThread(target)
			(target as? KidozBannerView)?.destroy()
		}

		override fun disposeAd() {
			super.disposeAd()
			// Hands over the current view before the field is cleared.
			destroyMainThread(view)
			view = null
		}

		override fun showAd() {
			super.showAd()
			// Throws if no banner view has been created.
			view!!.show()
		}

		override fun hideAd() {
			super.hideAd()
			view?.hide()
		}

		override fun onRefreshed(): Float {
			// Each refresh drops the view, so the next load builds a new banner through
			// createBanner.
			disposeAd()
			return super.onRefreshed()
		}
	}

}
