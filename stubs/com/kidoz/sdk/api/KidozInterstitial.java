// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

/**
 * In this stub, loading always reports ready after one main-thread post, and show() displays
 * nothing. It only fires opened, then, for rewarded video, started and received, then closed. The
 * Kidoz SDK fetches and shows a real ad.
 */
public class KidozInterstitial {
    public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private final AD_TYPE adType;
    private volatile BaseInterstitial.IOnInterstitialEventListener listener;
    private volatile BaseInterstitial.IOnInterstitialRewardedEventListener rewardedListener;
    private volatile boolean loaded;

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
        this.adType = adType;
    }

    public void setOnInterstitialEventListener(BaseInterstitial.IOnInterstitialEventListener value) {
        listener = value;
    }

    public void setOnInterstitialRewardedEventListener(BaseInterstitial.IOnInterstitialRewardedEventListener value) {
        rewardedListener = value;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        post(() -> {
            loaded = true;
            if (listener != null) listener.onReady();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            if (listener != null) listener.onOpened();
        });
        if (adType == AD_TYPE.REWARDED_VIDEO) {
            post(() -> {
                if (rewardedListener != null) rewardedListener.onRewardedStarted();
            });
            post(() -> {
                if (rewardedListener != null) rewardedListener.onRewardReceived();
            });
        }
        post(() -> {
            if (listener != null) listener.onClosed();
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
