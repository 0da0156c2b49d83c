// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

public class KidozBannerView extends FrameLayout {
    private volatile KidozBannerListener listener;

    public KidozBannerView(Context context) {
        super(context);
    }

    public void setKidozBannerListener(KidozBannerListener value) {
        listener = value;
    }

    public void setLayoutWithoutShowing() {
        setVisibility(GONE);
    }

    /**
     * Always reports ready without fetching anything, so the view stays empty. The Kidoz banner
     * fetches an ad and can report an error or no offers.
     */
    public void load() {
        postMain(() -> {
            if (listener != null) listener.onBannerReady();
        });
    }

    public void show() {
        postMain(() -> {
            setVisibility(VISIBLE);
            if (listener != null) listener.onBannerViewAdded();
        });
    }

    public void hide() {
        postMain(() -> setVisibility(GONE));
    }

    public void destroy() {
        listener = null;
    }

    private static void postMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
