package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Runs actions on one background thread ([post]) or on the main looper ([main]).
 */
object CASHandler {
    /**
     * The thread starts at the first post and then lives on.
     */
    private val background: Handler by lazy {
        Handler(HandlerThread("CASHandler").apply { start() }.looper)
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun post(delay: Long = 0L, action: () -> Unit) {
        background.postDelayed(action, delay)
    }

    fun main(delay: Long = 0L, action: () -> Unit) {
        mainHandler.postDelayed(action, delay)
    }

    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [action] at once on the main thread, else posts it there. */
    fun onMain(action: () -> Unit) {
        // On the main thread the action has finished before onMain returns. Elsewhere it runs
        // later.
        if (isMainThread()) action() else mainHandler.post(action)
    }

    fun isNetworkConnected(): Boolean {
        // Without a connectivity service the device counts as offline.
        val manager = CASWeakActivity.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
