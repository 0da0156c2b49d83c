package com.cleversolutions.ads.mediation

import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.CASLogger
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * One ad format of one network: loads and shows its ads and reports each event to the manager.
 */
abstract class MediationAgent {
    internal var agentListener: AgentListener? = null
    internal var type = AdType.Interstitial
    /**
     * Set to the network's label when the agent is created.
     */
    internal var network = ""

    /** Set while the agent is kept out of loading after a failure (uptime in milliseconds). */
    internal var waitUntil = 0L

    /**
     * Set from network callbacks and read by isAdReady on any thread, so it is volatile.
     */
    @Volatile
    private var loaded = false

    var isDemo = false
        internal set

    /** The lowest eCPM the mediation accepts from this agent, 0 for none. */
    var floorEcpm = 0.0
        internal set

    var cpm = 0.0
        private set

    val adSettings: AdsSettings
        get() = CAS.settings

    abstract fun requestAd()

    abstract fun showAd()

    open fun getVersionInfo() = ""

    open fun isAdReady() = isAdCached()

    @MainThread
    open fun isAdReadyMainThread() = isAdCached()

    /** Asks [isAdReadyMainThread] on the main thread, waiting for it from another thread. */
    fun checkAdReadyMainThread(): Boolean {
        // Posting to the main thread and then blocking on it from the main thread would never
        // finish, so the check runs directly.
        if (CASHandler.isMainThread()) return isAdReadyMainThread()
        val task = FutureTask { isAdReadyMainThread() }
        CASHandler.main { task.run() }
        return try {
            // Waits at most one second. A timeout or an exception counts as not ready.
            task.get(1, TimeUnit.SECONDS)
        } catch (e: Exception) {
            false
        }
    }

    open fun isAdCached() = loaded

    open fun disposeAd() {
        loaded = false
    }

    /** Calls [onDestroyMainThread] for [target] on the main thread. */
    fun destroyMainThread(target: Any?) {
        // A null target does nothing.
        if (target != null) CASHandler.onMain { onDestroyMainThread(target) }
    }

    @MainThread
    open fun onDestroyMainThread(target: Any) {
        // Only a View is handled here: it is taken out of its parent.
        if (target is View) (target.parent as? ViewGroup)?.removeView(target)
    }

    open fun onAdLoaded() {
        loaded = true
        agentListener?.onLoaded(this)
    }

    /**
     * Uses the 10-second delay, so the agent is skipped by the next passes.
     */
    fun onAdFailedToLoad(message: String?) = onAdFailedToLoad(message, DEFAULT_FAIL_DELAY)

    /** The agent is kept out of loading for [delaySeconds]. */
    fun onAdFailedToLoad(message: String?, delaySeconds: Float) {
        loaded = false
        warning("Failed to load: $message")
        // A null message is reported as "Unknown error".
        agentListener?.onFailedToLoad(this, message ?: "Unknown error", delaySeconds)
    }

    open fun onAdShown() {
        agentListener?.onShown(this)
    }

    fun onAdClicked() {
        agentListener?.onClicked(this)
    }

    fun onAdCompleted() {
        agentListener?.onCompleted(this)
    }

    fun onAdClosed() {
        // A closed ad no longer counts as cached, so it cannot be shown twice.
        loaded = false
        agentListener?.onClosed(this)
    }

    /** The ad is dropped, and the agent kept out of loading for [delay] milliseconds when positive. */
    fun showFailed(message: String, delay: Long) {
        loaded = false
        // A delay of 0 or less leaves waitUntil untouched. A delay of 5000 keeps the agent out of
        // loading for 5 s.
        if (delay > 0) waitUntil = android.os.SystemClock.uptimeMillis() + delay
        warning("Failed to show: $message")
        agentListener?.onShowFailed(this, message)
    }

    fun onEcpmChanged(cpm: Double) {
        this.cpm = cpm
    }

    fun log(message: String) {
        CASLogger.d { "$network $type: $message" }
    }

    fun warning(message: String) {
        CASLogger.w("$network $type: $message")
    }

    internal interface AgentListener {
        fun onLoaded(agent: MediationAgent)
        fun onFailedToLoad(agent: MediationAgent, message: String, delaySeconds: Float)
        fun onShown(agent: MediationAgent)
        fun onShowFailed(agent: MediationAgent, message: String)
        fun onClicked(agent: MediationAgent)
        fun onCompleted(agent: MediationAgent)
        fun onClosed(agent: MediationAgent)
    }

    /**
     * A failure without a delay is not retried right away, because 10 is above 0.
     */
    internal companion object {
        /** Seconds an agent is kept out after a failure that gives no delay. */
        const val DEFAULT_FAIL_DELAY = 10f
    }
}
