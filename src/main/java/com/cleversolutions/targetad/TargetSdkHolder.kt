package com.cleversolutions.targetad

import com.psvtarget.sdk.TargetSdk

/**
 * Holds the one PSVTarget SDK instance of the app.
 */
object TargetSdkHolder {
    /**
     * Built on first access of the object; every agent shares this one instance.
     */
    val sdk = TargetSdk()
}
