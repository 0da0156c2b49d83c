package com.cleversolutions.ads.android

import android.Manifest
import android.app.Activity
import androidx.annotation.RequiresPermission
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.internal.AdsSettingsImpl
import com.cleversolutions.internal.CASLogger
import com.cleversolutions.internal.MediationManagerImpl
import com.cleversolutions.internal.ValidationTask

/**
 * The CAS class provides entry points for Clever Ads Solutions SDK.
 */
object CAS {
    /**
     * Current SDK Version
     */
    val SDKVersion: String
        @JvmStatic get() = "1.7.1"

    /**
     * Ad Mediation Manager for access to create Ads.
     *
     * @see MediationManager
     */
    @JvmStatic
    var manager: MediationManager? = null
        private set

    /**
     * The object of ad configuration and customization.
     *
     * @see AdsSettings
     */
    @JvmStatic
    val settings: AdsSettings = AdsSettingsImpl()

    /**
     * General purpose settings for ad mediation,
     * applied to every ad request.
     *
     * @see TargetingOptions
     */
    @JvmStatic
    val targetingOptions: TargetingOptions = TargetingOptions()

    /**
     * Initializes specified AppId for Ad Mediation.
     *
     * @param activity        Required - just Activity of app
     * @param managerID       AppId of CAS Ads, the application package name is used when null or empty
     * @param enabledAdTypes  Ad formats enabled for the manager.
     * @param demoAdMode      Enables Demo mode.
     * @param onInitializationListener Will be called after CAS SDK initialization
     * (or immediately if manager already exists)
     * @return The [MediationManager] instance for use his to create ad unit for show ads in your app.
     */
    @JvmStatic
    @JvmOverloads
    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE])
    fun initialize(activity: Activity, managerID: String?, enabledAdTypes: Int = 15, demoAdMode: Boolean = false, onInitializationListener: OnInitializationListener? = null): MediationManager {
        // Registered before the manager is built, because the appContext read below throws
        // ActivityNotFoundException until the first activity has been stored.
        CASWeakActivity.set(activity)
        // A null or empty managerID falls back to the application package name, so one app always
        // yields the same ID; the exception is thrown only if that name is also null.
        val appID = if (managerID.isNullOrEmpty()) activity.applicationContext.packageName
        ?: throw Exception("The managerID and activity.packageName cannot be simultaneously empty") else managerID

        // If already manager created
        manager?.let { existingManager ->
            if (appID == existingManager.managerID) {
                // Same ID as the live manager: no new manager is built, and the listener is told
                // of success at once instead of after a real initialization.
                CASLogger.d { "Initialize no need MediationManager with AppID $appID already" }
                onInitializationListener?.onInitialization(true, null)
                return existingManager
            }
            // A different ID replaces the stored manager; the previous one is only dropped from
            // this field.
            CASLogger.d { "Initialize new MediationManager with new AppID $appID. Previous AppID ${existingManager.managerID}" }
        }
        val appContext = CASWeakActivity.appContext
        // The cast holds because settings is always created as AdsSettingsImpl in this object.
        manager = MediationManagerImpl(appContext, appID, enabledAdTypes, settings as AdsSettingsImpl, demoAdMode, onInitializationListener)
        // The non-null assertion cannot fail, since manager was assigned on the line above.
        return manager!!
    }

    /**
     * The settings argument is ignored; CAS.settings is always the one used, and demo mode is
     * always off.
     */
    @Deprecated(
        "Use CAS.initialize() without AdsSettings instead. AdsSettings access by CAS.settings only.",
        replaceWith = ReplaceWith("CAS.initialize(activity, appID, adTypeFlags, false, null)", "com.cleversolutions.ads.android.CAS")
    )
    @JvmStatic
    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE])
    fun initialize(activity: Activity, appID: String?, settings: AdsSettings?, adTypeFlags: Int): MediationManager
            = initialize(activity, appID, adTypeFlags, false, null)

    /**
     * Posts a validation task that checks the ad networks
     * configuration and Android Manifest settings.
     *
     * @param activity activity used by the validation
     * @param applicationRating properties for indicate that content is child-directed
     */
    @JvmStatic
    fun validateIntegration(activity: Activity, applicationRating: ContentRating) {
        // The zero delay posts the check to run as soon as the handler gets to it, not inline in
        // this call.
        CASHandler.post(0, ValidationTask(activity, applicationRating))
    }
}
