package com.cleversolutions.ads

/**
 * Called once, on the main thread: after every network has answered, or when initialization cannot
 * start at all.
 */
interface OnInitializationListener {
    /** [error] is null on success. */
    fun onInitialization(success: Boolean, error: String?)
}
