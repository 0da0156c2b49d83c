package com.cleversolutions.ads

import android.view.ViewGroup
import com.cleversolutions.basement.CASEvent

/**
 * Loads and shows the ads of one managerID through the configured networks.
 */
interface MediationManager {
    val managerID: String

    /**
     * Events are dispatched on the main thread.
     */
    val adEvent: CASEvent<AdCallback>

    /** Loads an [AdType.Interstitial] or [AdType.Rewarded] ad. */
    fun loadAd(type: AdType)

    /**
     * Ready means at least one agent of the format holds an ad. This runs on the calling thread.
     */
    fun isAdReady(type: AdType): Boolean

    /** Shows a loaded [AdType.Interstitial] or [AdType.Rewarded] ad. */
    fun showAd(type: AdType)

    /** Shows a banner of [size] in [container], refreshed while shown. */
    fun showBanner(container: ViewGroup, size: AdSize)

    /**
     * Also cancels any banner refresh that is pending.
     */
    fun hideBanner()
}
