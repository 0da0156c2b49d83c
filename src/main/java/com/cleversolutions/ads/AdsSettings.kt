package com.cleversolutions.ads

import com.cleversolutions.basement.CASEvent

/**
 * Ad configuration shared by every network; a change is announced through [optionChangedEvent].
 */
interface AdsSettings {
    /** GDPR consent: null while unknown. */
    var consent: Boolean?

    /** CCPA "do not sell": null while unknown. */
    var doNotSell: Boolean?

    /** Child-directed treatment: null while unknown. */
    var isTaggedForChildren: Boolean?

    var debugMode: Boolean

    /**
     * A change of this value is announced through onMuteAdSoundsChanged.
     */
    var mutedAdSounds: Boolean

    /**
     * testDeviceIDs, bannerRefreshInterval and the plugin fields have no listener method, so their
     * changes are never announced.
     */
    var testDeviceIDs: Set<String>

    /** Seconds between banner refreshes. */
    var bannerRefreshInterval: Int

    var pluginPlatformName: String?

    var pluginPlatformVersion: String?

    val optionChangedEvent: CASEvent<OptionsListener>

    /**
     * Each method is called only when its value actually changes.
     */
    interface OptionsListener {
        fun onDebugModeChanged(debug: Boolean)
        fun onGDPRStateChanged(consent: Boolean?)
        fun onCCPAStateChanged(doNotSell: Boolean?)
        fun onTaggedForChildrenChanged(forChildren: Boolean?)
        fun onMuteAdSoundsChanged(muted: Boolean)
    }
}
