/*
 * Declares the contract a mediation host offers to ad network adapters: shared settings,
 * initialization state, app ID and demo flag; per its annotations, network init locking runs on
 * worker threads and the delay and completion callbacks on any thread.
 */
package com.cleversolutions.ads.mediation

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdsSettings

interface MediationWrapper {

    val settings: AdsSettings

    val isInitialized: Boolean

    var appID: String

    val isDemoAdMode: Boolean

    @WorkerThread
    fun lockInitializeNetwork(network: String)

    @WorkerThread
    fun unlockInitializeNetwork(network: String)

    @AnyThread
    fun onInitializeDelayed(delay: Long)

    @AnyThread
    fun onInitializeDelayed()

    @AnyThread
    fun onInitialized(success: Boolean, message: String)

    fun log(message: String)

    fun warning(message: String)
}
