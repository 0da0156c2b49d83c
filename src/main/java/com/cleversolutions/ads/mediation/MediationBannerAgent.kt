package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.CASHandler

/**
 * The banner format of one network: its view is shown in the app's container.
 *
 * @param isRefreshable whether the mediation reloads the banner while it is shown
 * @param loadingMode the loading mode the network gives its banner, 0 when it gives none
 */
open class MediationBannerAgent(var isRefreshable: Boolean, val loadingMode: Int) : MediationAgent() {

    /**
     * A refreshable banner with no loading mode.
     */
    constructor() : this(true, 0)

    /** The size the app asked for. */
    var size = AdSize.BANNER
        internal set

    /** The size of the loaded ad: one of the candidates of [findClosestSize]. */
    var loadedSize = AdSize(0, 0)

    /** The index of [loadedSize] among the candidates of [findClosestSize], -1 when none. */
    var loadedSizeIndex = -1
        private set

    /** The app's banner container. */
    internal var container: ViewGroup? = null

    var isVisible = false
        private set

    /** Set for an ad above the price the mediation expects. */
    var isOverpriced = false
        internal set

    open fun getView(): View? = null

    /**
     * Picks the candidate (width, height in dp) that fits in [size] and is closest to it, records
     * it in [loadedSize] and [loadedSizeIndex] and gives its index; -1 when none fits, reported
     * through [onAdWrongSize].
     */
    fun findClosestSize(candidates: Array<Point>): Int {
        // Reset first, so a size that finds no match leaves -1 rather than an earlier index.
        // loadedSize then keeps its old value.
        loadedSizeIndex = -1
        var bestGap = Int.MAX_VALUE
        candidates.forEachIndexed { index, candidate ->
            val gap = size.width - candidate.x + size.height - candidate.y
            // Only candidates that fit are counted, so the gap is never negative. The strict <
            // keeps the earlier candidate on a tie.
            if (candidate.x <= size.width && candidate.y <= size.height && gap < bestGap) {
                bestGap = gap
                loadedSizeIndex = index
            }
        }
        if (loadedSizeIndex < 0) {
            onAdWrongSize()
        } else {
            val best = candidates[loadedSizeIndex]
            loadedSize = AdSize(best.x, best.y)
        }
        return loadedSizeIndex
    }

    /** [findClosestSize] over BANNER (0), LEADERBOARD (1) and MEDIUM_RECTANGLE (2). */
    fun validateSize() = findClosestSize(
        arrayOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE).map { Point(it.width, it.height) }.toTypedArray()
    ) >= 0

    fun onAdWrongSize() = onAdFailedToLoad("Not supported size $size")

    /** Puts the agent's view into the app's container. */
    fun attachView() = CASHandler.onMain {
        val view = getView() ?: return@onMain
        // A view already in the container is left in place and is not removed and added back.
        if (view.parent === container) return@onMain
        (view.parent as? ViewGroup)?.removeView(view)
        // With no container the view stays detached.
        container?.addView(view)
    }

    /** Takes the agent's view out of the app's container. */
    fun detachView() = CASHandler.onMain {
        val view = getView() ?: return@onMain
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Loads nothing by default. A subclass must call onAdLoaded or onAdFailedToLoad.
     */
    override fun requestAd() {}

    override fun showAd() {
        // isVisible is set at once, while attachView may run later on the main thread.
        isVisible = true
        attachView()
    }

    open fun hideAd() {
        isVisible = false
        detachView()
    }

    /** Seconds to the next reload while shown. */
    open fun onRefreshed() = adSettings.bannerRefreshInterval.toFloat()
}
