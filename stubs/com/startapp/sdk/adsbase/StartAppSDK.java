// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.adsbase;

import android.content.Context;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class StartAppSDK {
    static String appId;

    public static String getVersion() {
        return "4.7.3";
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }

    /**
     * Only the app ID is stored. The context, preferences and return-ads flag are ignored, unlike
     * in StartApp's initialisation.
     */
    public static void init(Context context, String appId, SDKAdPreferences prefs, boolean returnAds) {
        StartAppSDK.appId = appId;
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean granted) {
    }

    public static String loadError(AdPreferences prefs) {
        String id = prefs.getAdTag() != null ? prefs.getAdTag() : appId;
        return id != null && id.trim().isEmpty() ? "Error 204: no fill" : null;
    }
}
