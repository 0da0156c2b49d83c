/*
 * Serves PSVTarget interstitial and rewarded ads. Loading and showing go to the shared SDK ad
 * manager by the kit's alias, with the rewarded flag set only for AdType.Rewarded. Each SDK
 * callback maps onto the matching agent event, and the reward callback becomes completion.
 */
package com.cleversolutions.targetad

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.psvtarget.sdk.TargetSdk

/**
 * A PSVTarget interstitial or rewarded ad.
 */
class TargetFullscreenAgent(info: MediationInfo, private val adType: AdType) : MediationAgent(), TargetSdk.AdListener {
    private val kit = TargetAdKit.create(info)

    override fun requestAd() = TargetSdkHolder.sdk.getAdManager().load(kit.alias, this)

    override fun showAd() = TargetSdkHolder.sdk.getAdManager().show(kit.alias, adType == AdType.Rewarded, this)

    override fun onLoaded() = onAdLoaded()

    override fun onNoAd(reason: String) = onAdFailedToLoad(reason)

    override fun onShown() = onAdShown()

    override fun onClicked() = onAdClicked()

    override fun onRewarded() = onAdCompleted()

    override fun onClosed() = onAdClosed()
}
