package com.cleversolutions.ads

/**
 * The audience of the app's content, as given to validateIntegration.
 */
enum class ContentRating(val isChildDirected: Boolean) {
    /**
     * Mixed counts as child-directed, just as Children does.
     */
    Everyone(false),
    Children(true),
    Mixed(true)
}
