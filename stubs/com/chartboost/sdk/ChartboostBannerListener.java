// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk;

import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostClickError;
import com.chartboost.sdk.Events.ChartboostClickEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;

public interface ChartboostBannerListener {
    void onAdCached(ChartboostCacheEvent cacheEvent, ChartboostCacheError error);

    void onAdShown(ChartboostShowEvent showEvent, ChartboostShowError error);

    void onAdClicked(ChartboostClickEvent clickEvent, ChartboostClickError error);
}
