/*
 * Runs a demonstration sequence of ad callbacks. Once initialization answers, it loads an
 * interstitial and shows each interstitial or rewarded ad as soon as it loads. When the
 * interstitial closes it loads a rewarded ad, and when any other format closes it places a
 * standard banner in its container. The activity listens on the manager's adEvent, so every
 * callback prints a line. finished becomes true on any load or show failure, or once a banner is
 * shown.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS

/**
 * An app screen that initializes the ads, shows an interstitial, then a rewarded ad, then a banner,
 * printing each callback it hears.
 */
class ExampleActivity : Activity(), AdCallback {
    private lateinit var manager: MediationManager
    /**
     * Empty holder for the banner view; it is the view group passed to showBanner after the
     * rewarded ad closes.
     */
    private lateinit var bannerContainer: FrameLayout
    /**
     * Polled by a driver loop to know when the sequence has ended, whether by success or by
     * failure.
     */
    var finished = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bannerContainer = FrameLayout(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bannerContainer)
        })
        // The listener reads manager, so it relies on being called only after initialize has
        // returned and the field is set. 15 sets every AdType flag bit (1, 2 and 4), enabling all
        // three formats.
        manager = CAS.initialize(this, "com.cleversolutions.example", 15, false, object : OnInitializationListener {
            override fun onInitialization(success: Boolean, error: String?) {
                println("Initialization: success=$success error=$error")
                manager.loadAd(AdType.Interstitial)
            }
        })
        // Registering after initialize is enough, because no ad load starts before the listener's
        // loadAd.
        manager.adEvent.add(this)
    }

    override fun onLoaded(type: AdType, network: String) {
        println("$type loaded by $network")
        // A banner is presented by the manager when it loads, so only the full-screen formats need
        // showAd.
        if (type != AdType.Banner) manager.showAd(type)
    }

    override fun onFailedToLoad(type: AdType, error: String) {
        println("$type failed to load: $error")
        finished = true
    }

    override fun onShown(type: AdType, network: String) {
        println("$type shown by $network")
        if (type == AdType.Banner) {
            // A nonzero count shows that the banner agent's view was attached to this container.
            println("Banner views in the container: ${bannerContainer.childCount}")
            finished = true
        }
    }

    override fun onShowFailed(type: AdType, error: String) {
        println("$type failed to show: $error")
        finished = true
    }

    override fun onClicked(type: AdType) = println("$type clicked")

    override fun onComplete(type: AdType) = println("$type completed: the user earned the reward")

    override fun onClosed(type: AdType) {
        println("$type closed")
        if (type == AdType.Interstitial) manager.loadAd(AdType.Rewarded)
        else manager.showBanner(bannerContainer, AdSize.BANNER)
    }
}
