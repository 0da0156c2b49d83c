/*
 * Holds the ad settings. Consent, doNotSell, children tagging, debug and mute are observable, and
 * each change to a different value is dispatched to every OptionsListener on optionChangedEvent.
 * The device IDs, refresh interval and plugin names are plain fields that notify no one.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.basement.CASEvent
import kotlin.properties.Delegates

/**
 * Settings whose changes are dispatched to every [AdsSettings.OptionsListener].
 */
internal class AdsSettingsImpl : AdsSettings {
    override val optionChangedEvent = CASEvent<AdsSettings.OptionsListener>()

    /**
     * Setting consent from null to true calls onGDPRStateChanged(true) on each listener; setting
     * true again calls nothing.
     */
    private fun <T> option(initial: T, notify: AdsSettings.OptionsListener.(T) -> Unit) =
        Delegates.observable(initial) { _, old, new ->
            if (old != new) optionChangedEvent.dispatch { notify(new) }
        }

    override var consent: Boolean? by option(null) { onGDPRStateChanged(it) }
    override var doNotSell: Boolean? by option(null) { onCCPAStateChanged(it) }
    override var isTaggedForChildren: Boolean? by option(null) { onTaggedForChildrenChanged(it) }
    override var debugMode by option(false) { onDebugModeChanged(it) }
    override var mutedAdSounds by option(false) { onMuteAdSoundsChanged(it) }
    override var testDeviceIDs: Set<String> = emptySet()
    /**
     * Seconds. MediationManagerImpl uses it as the first banner refresh delay, and
     * MediationBannerAgent.onRefreshed returns it by default for later refreshes.
     */
    override var bannerRefreshInterval = 30
    override var pluginPlatformName: String? = null
    override var pluginPlatformVersion: String? = null
}
