/*
 * Shows PSVTarget banners through the mediation banner agent. requestAd picks a supported size,
 * keeps or rebuilds the SDK banner view, then asks the shared SDK ad manager to load the kit's
 * alias with this agent as the listener. The SDK's callbacks are forwarded to the agent's loaded,
 * failed, shown and clicked events, while the reward and close callbacks do nothing for a banner.
 */
package com.cleversolutions.targetad

import android.view.View
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.basement.CASWeakActivity
import com.psvtarget.sdk.TargetSdk

/**
 * A PSVTarget banner; [ownManager] says whether the kit is registered with the SDK's ad manager.
 */
class TargetBannerAgent(
    private val kit: TargetAdKit,
    private val label: String,
    private val ownManager: Boolean
) : MediationBannerAgent(), TargetSdk.AdListener {
    private var view: View? = null

    override fun getView() = view

    override fun requestAd() {
        // The index is read before validateSize so that a size change can be seen; switching e.g.
        // from BANNER to LEADERBOARD destroys the old view and creates one of the new size.
        val previous = loadedSizeIndex
        // On an unsupported size validateSize has already reported the failure, so nothing is
        // loaded.
        if (!validateSize()) return
        if (loadedSizeIndex != previous) {
            destroyMainThread(view)
            view = null
        }
        if (view == null) view = TargetSdkHolder.sdk.createBannerView(CASWeakActivity.appContext, loadedSize.width, loadedSize.height)
        TargetSdkHolder.sdk.getAdManager().load(kit.alias, this)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
        if (ownManager) TargetSdkHolder.sdk.getAdManager().unregister(kit, AdType.Banner)
    }

    override fun onLoaded() {
        log("$label banner ${kit.alias} loaded")
        onAdLoaded()
    }

    override fun onNoAd(reason: String) = onAdFailedToLoad(reason)

    override fun onShown() = onAdShown()

    override fun onClicked() = onAdClicked()

    override fun onRewarded() {}

    override fun onClosed() {}
}
