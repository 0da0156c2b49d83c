package com.cleversolutions.ads

/**
 * Ad formats; [flag] is the bit that selects the format in enabledAdTypes.
 */
enum class AdType(val flag: Int) {
    /**
     * Each flag is its own bit, so 1 or 2 or 4 = 7 enables all three formats.
     */
    Banner(1),
    Interstitial(2),
    Rewarded(4)
}
