// Stand-in for the AdColony SDK (not available here): only what AdColonyProvider calls.
package com.adcolony.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {
    private static volatile Context appContext;
    private static volatile AdColonyAppOptions appOptions;
    private static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    /**
     * Only keeps the context and options and always returns true, ignoring the app and zone ids
     * that AdColony registers here.
     */
    public static boolean configure(Application application, AdColonyAppOptions options, String appId, String... zoneIds) {
        appContext = application;
        appOptions = options;
        return true;
    }

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static void setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static AdColonyZone getZone(String zoneId) {
        return new AdColonyZone(zoneId);
    }

    /**
     * Fills any non-empty zone without a network request.
     */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        post(() -> {
            if (zoneId == null || zoneId.isEmpty()) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyAdView(appContext, zoneId));
            }
        });
        return true;
    }

    static void reward(String zoneId) {
        AdColonyRewardListener l = rewardListener;
        if (l != null) l.onReward(new AdColonyReward(zoneId));
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
