// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class BannerBase extends FrameLayout {
    private final AdPreferences prefs;
    private final BannerListener listener;
    private String errorMessage;

    protected BannerBase(Context context, AdPreferences prefs, BannerListener listener) {
        super(context);
        this.prefs = prefs;
        this.listener = listener;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Width and height are ignored, and fill depends only on the ad tag or app ID. StartApp
     * requests a real ad.
     */
    public void loadAd(int width, int height) {
        String error = StartAppSDK.loadError(prefs);
        new Handler(Looper.getMainLooper()).post(() -> {
            errorMessage = error;
            if (error == null) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
    }
}
