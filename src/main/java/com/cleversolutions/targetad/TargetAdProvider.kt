/*
 * Connects a mediation framework to an SDK reached through TargetSdkHolder.sdk. initMain sends the
 * debug and demo flags, registers this provider for option changes, initializes the SDK and
 * reports success. Later debug changes then reach the SDK through onDebugModeChanged. The init
 * methods build one banner or fullscreen agent for each MediationInfo.
 */
package com.cleversolutions.targetad

import androidx.annotation.Keep

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationProvider
import com.cleversolutions.ads.mediation.MediationWrapper

@Keep
class TargetAdProvider : MediationProvider, AdsSettings.OptionsListener {

    override fun getRequiredVersion(): String = "1.7.1"

    @Throws(Throwable::class)
    override fun getVersionAndVerify(): String {
        val casClass = Class.forName("com.cleversolutions.ads.android.CAS")
        // invoke(null) calls the method without an instance, so it must be static; a missing class
        // or method throws, as @Throws declares.
        return casClass.getMethod("getSDKVersion").invoke(null) as String
    }

    override fun prepareSettings(info: MediationInfo, wrapper: MediationWrapper) {
        // No additional settings for prepare
    }

    override fun initMain(wrapper: MediationWrapper) {
        // Applies the current debug flag before subscribing, so the SDK gets it even if no change
        // event ever fires.
        onDebugModeChanged(wrapper.settings.debugMode)
        wrapper.settings.optionChangedEvent.add(this)
        TargetSdkHolder.sdk.setDemoMode(wrapper.isDemoAdMode)
        TargetSdkHolder.sdk.initialize()
        wrapper.onInitialized(true, "")
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val kit = TargetAdKit.create(info)
        // A kit with an empty alias fails banner setup by throwing.
        if (kit.alias.isEmpty()) throw Exception("Empty settings")
        // Kits with the "plug" suffix are not registered with the ad manager here
        val ownManager = kit.suffix != "plug"
        if (ownManager) TargetSdkHolder.sdk.getAdManager().register(kit, AdType.Banner)
        // ownManager tells the agent whether this kit was registered above.
        return TargetBannerAgent(kit, info.label, ownManager)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent = TargetFullscreenAgent(info, AdType.Interstitial)

    override fun initRewarded(info: MediationInfo): MediationAgent = TargetFullscreenAgent(info, AdType.Rewarded)

    override fun isEarlyInit() = false

    override fun onDebugModeChanged(debug: Boolean) {
        TargetSdkHolder.sdk.setDebugMode(debug)
    }

    /**
     * Consent, CCPA, child-directed and mute changes are ignored here.
     */
    override fun onGDPRStateChanged(consent: Boolean?) {}

    override fun onCCPAStateChanged(doNotSell: Boolean?) {}

    override fun onTaggedForChildrenChanged(forChildren: Boolean?) {}

    override fun onMuteAdSoundsChanged(muted: Boolean) {}
}
