// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class StartAppAd extends Ad {
    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    private AdMode mode;
    private VideoListener videoListener;
    private volatile boolean ready;

    public StartAppAd(Context context) {
    }

    public static void enableConsent(Context context, boolean enabled) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(AdMode mode, AdPreferences prefs, AdEventListener listener) {
        this.mode = mode;
        String error = StartAppSDK.loadError(prefs);
        new Handler(Looper.getMainLooper()).post(() -> {
            errorMessage = error;
            ready = error == null;
            if (ready) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Displays nothing. A ready ad only fires displayed, video completed in rewarded mode, and
     * hidden. StartApp shows a real full-screen ad.
     */
    public void showAd(String adTag, AdDisplayListener listener) {
        boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                errorMessage = "Ad is not ready";
                listener.adNotDisplayed(this);
                return;
            }
            listener.adDisplayed(this);
            if (mode == AdMode.REWARDED_VIDEO && videoListener != null) videoListener.onVideoCompleted();
            listener.adHidden(this);
        });
    }
}
