// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk;

import android.content.Context;
import android.widget.FrameLayout;
import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowEvent;

public class ChartboostBanner extends FrameLayout {
    private final String location;
    private volatile ChartboostBannerListener listener;

    public ChartboostBanner(Context context, String location, BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.listener = listener;
    }

    public void setAutomaticallyRefreshesContent(boolean refresh) {
    }

    public void cache() {
        Chartboost.post(() -> {
            ChartboostBannerListener l = listener;
            if (l == null) return;
            if (location == null || location.isEmpty()) {
                l.onAdCached(new ChartboostCacheEvent(),
                        new ChartboostCacheError(ChartboostCacheError.Code.NO_AD_FOUND));
            } else {
                l.onAdCached(new ChartboostCacheEvent(), null);
            }
        });
    }

    /**
     * Draws nothing in the view and posts onAdShown with no error, while Chartboost places the
     * cached ad in the banner.
     */
    public void show() {
        Chartboost.post(() -> {
            ChartboostBannerListener l = listener;
            if (l != null) l.onAdShown(new ChartboostShowEvent(), null);
        });
    }

    public void detachBanner() {
        listener = null;
    }
}
