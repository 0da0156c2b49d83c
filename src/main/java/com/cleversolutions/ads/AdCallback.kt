package com.cleversolutions.ads

/**
 * Events of the ads that a [MediationManager] loads and shows; [network] names the network that
 * served the ad.
 */
interface AdCallback {
    fun onLoaded(type: AdType, network: String)
    /**
     * Called once a load pass has tried or skipped every agent of the format. The error is then
     * "No Fill".
     */
    fun onFailedToLoad(type: AdType, error: String)
    fun onShown(type: AdType, network: String)
    fun onShowFailed(type: AdType, error: String)
    fun onClicked(type: AdType)
    fun onComplete(type: AdType)
    fun onClosed(type: AdType)
}
