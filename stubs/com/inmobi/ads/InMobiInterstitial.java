// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches nothing and ignores extras; positive placement ids load with bid 1.0, others get
 * NO_FILL.
 */
public final class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        post(() -> {
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                ready = true;
                listener.onAdLoadSucceeded(this, new AdMetaInfo(InMobiBanner.BID));
            }
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                post(() -> {
                    if (placementId <= 0) {
                        listener.onAdFetchFailed(InMobiInterstitial.this,
                                new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                    } else {
                        listener.onAdFetchSuccessful(InMobiInterstitial.this, new AdMetaInfo(InMobiBanner.BID));
                    }
                });
            }

            @Override
            public void load() {
                InMobiInterstitial.this.load();
            }
        };
    }

    /**
     * Posts displayed, an empty rewards unlock, then dismissed, or display failed if not loaded;
     * each call consumes the load.
     */
    public void show() {
        boolean wasReady = ready;
        ready = false;
        post(() -> {
            if (!wasReady) {
                listener.onAdDisplayFailed(this);
                return;
            }
            AdMetaInfo info = new AdMetaInfo(InMobiBanner.BID);
            listener.onAdDisplayed(this, info);
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
