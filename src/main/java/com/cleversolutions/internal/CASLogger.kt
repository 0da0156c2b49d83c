/*
 * Writes debug and warning messages to the Android log under one tag.
 */
package com.cleversolutions.internal

import android.util.Log

internal object CASLogger {
    const val TAG = "CAS"

    fun d(message: () -> String) {
        Log.d(TAG, message())
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
