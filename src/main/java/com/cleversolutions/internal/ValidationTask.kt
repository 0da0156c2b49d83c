/*
 * Checks an app's ad integration once when invoked and writes each problem as a warning prefixed
 * "Validation:", then a debug line once all checks are done. Three independent checks run in
 * order. The first compares the manifest's requested permissions with REQUIRED_PERMISSIONS. The
 * second looks up each configured mediation network's adapter and its SDK version. The third
 * compares the content rating with the child tag in CAS.settings. Errors while reading the package
 * or the network settings are absorbed or reported instead of thrown, so the run reaches the final
 * line.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.admob.ProviderFactory

/**
 * Logs each integration problem it finds: a permission the SDK needs and the app does not
 * request, a configured network whose SDK is missing or too old, and child-directed content
 * while the settings are not tagged for children.
 */
internal class ValidationTask(private val activity: Activity, private val rating: ContentRating) : () -> Unit {

    override fun invoke() {
        // If the package info cannot be read, or it lists no permissions, requested is empty, so
        // every required permission is then reported missing.
        val requested = try {
            activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions?.toSet().orEmpty()
        } catch (e: Throwable) {
            emptySet()
        }
        for (permission in REQUIRED_PERMISSIONS) {
            if (permission !in requested) problem("Permission $permission is not requested in the manifest")
        }
        // An exception anywhere in reading or walking the network list, e.g. an entry without
        // "net", ends this check with a single problem line, and networks after that entry go
        // unchecked.
        try {
            val networks = MediationManagerImpl.readNetworks(activity.applicationContext)
            for (i in 0 until networks.length()) {
                val net = networks.getJSONObject(i).getString("net")
                val provider = ProviderFactory.createProvider(net)
                // A null provider means the factory knows no adapter for that name; otherwise
                // verifyVersion gives null for an acceptable SDK or a message to report.
                if (provider == null) problem("$net adapter is not in the app")
                else MediationManagerImpl.verifyVersion(provider)?.let { problem("$net: $it") }
            }
        } catch (e: Throwable) {
            problem("Mediation settings: $e")
        }
        // isTaggedForChildren is nullable, so both null and false are reported for child-directed
        // content.
        if (rating.isChildDirected && CAS.settings.isTaggedForChildren != true) {
            problem("Content is child-directed but CAS.settings.isTaggedForChildren is not true")
        }
        CASLogger.d { "Integration validated" }
    }

    private fun problem(message: String) {
        CASLogger.w("Validation: $message")
    }

    companion object {
        val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
        )
    }
}
