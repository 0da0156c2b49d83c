package com.cleversolutions.ads

import android.content.Context
import android.util.TypedValue

/**
 * A banner size in dp; an adaptive size lets the network choose the height for its width.
 */
data class AdSize internal constructor(val width: Int, val height: Int, val isAdaptive: Boolean = false) {

    fun widthPixels(context: Context) = toPixels(context, width)

    fun heightPixels(context: Context) = toPixels(context, height)

    /**
     * 320 dp at a density of 2.0 gives 640 px. toInt truncates any fraction.
     */
    private fun toPixels(context: Context, dp: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    companion object {
        // BANNER is also the default size of every banner agent and of the banner unit.
        @JvmField
        val BANNER = AdSize(320, 50)

        @JvmField
        val LEADERBOARD = AdSize(728, 90)

        @JvmField
        val MEDIUM_RECTANGLE = AdSize(300, 250)

        /** An adaptive banner as wide as [width] dp. */
        @JvmStatic
        fun getAdaptiveBanner(width: Int) = AdSize(width, 50, true)
    }
}
