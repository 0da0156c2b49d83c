// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public final class KidozSDK {
    private static volatile SDKEventListener listener;
    private static volatile boolean initialised;

    private KidozSDK() {
    }

    public static String getSDKVersion() {
        return "0.8.8.8";
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void setSDKListener(SDKEventListener value) {
        listener = value;
    }

    /**
     * The publisher ID and token are ignored and success is always reported. The Kidoz SDK checks
     * them and can call onInitError.
     */
    public static void initialize(Activity activity, String publisherId, String securityToken) {
        SDKEventListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialised = true;
            if (l != null) l.onInitSuccess();
        });
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static KidozBannerView getKidozBanner(Activity activity) {
        return new KidozBannerView(activity);
    }
}
