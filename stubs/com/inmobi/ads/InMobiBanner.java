// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;

/**
 * Fetches nothing and ignores auto-refresh, animation and extras; positive placement ids load with
 * fixed bid 1.0, others get NO_FILL.
 */
public class InMobiBanner extends FrameLayout {
    public enum AnimationType { ANIMATION_OFF }

    static final double BID = 1.0;

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        postMain(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                listener.onAdLoadSucceeded(this, new AdMetaInfo(BID));
            }
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                postMain(() -> {
                    if (placementId <= 0) {
                        listener.onAdFetchFailed(InMobiBanner.this,
                                new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                    } else {
                        listener.onAdFetchSuccessful(InMobiBanner.this, new AdMetaInfo(BID));
                    }
                });
            }

            @Override
            public void load() {
                InMobiBanner.this.load();
            }
        };
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Callbacks still queued when destroy clears the listener are dropped.
     */
    private void postMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) action.run();
        });
    }
}
