// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public enum CBFramework { CBFrameworkUnity }

    public enum CBMediation { CBMediationOther }

    private static volatile ChartboostDelegate delegate;
    private static final Set<String> interstitials = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> rewardedVideos = Collections.synchronizedSet(new HashSet<>());

    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "8.1.0";
    }

    /**
     * Ignores the app id and signature and cannot fail; didInitialize is posted to the main looper
     * and dropped if no delegate is set by then, unlike Chartboost, which uses them to reach its
     * servers.
     */
    public static void startWithAppId(Context context, String appId, String appSignature) {
        post(() -> {
            if (delegate != null) delegate.didInitialize();
        });
    }

    public static void setDelegate(ChartboostDelegate value) {
        delegate = value;
    }

    public static void setFramework(CBFramework framework, String version) {
    }

    public static void setMediation(CBMediation mediation, String libraryVersion, String adapterVersion) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
    }

    public static void addDataUseConsent(Context context, CCPA consent) {
    }

    public static void clearDataUseConsent(Context context, String privacyStandard) {
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    /**
     * Any non-empty location is filled on the next main-looper pass with no request sent.
     * setAutoCacheAds does nothing here, so a shown location stays empty until cached again.
     */
    public static void cacheInterstitial(String location) {
        post(() -> {
            if (delegate == null) return;
            if (location == null || location.isEmpty()) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(String location) {
        if (!interstitials.remove(location)) return;
        post(() -> {
            if (delegate != null) delegate.didDisplayInterstitial(location);
        });
        post(() -> {
            if (delegate != null) delegate.didCloseInterstitial(location);
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    public static void cacheRewardedVideo(String location) {
        post(() -> {
            if (delegate == null) return;
            if (location == null || location.isEmpty()) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            } else {
                rewardedVideos.add(location);
                delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static void showRewardedVideo(String location) {
        if (!rewardedVideos.remove(location)) return;
        post(() -> {
            if (delegate != null) delegate.didDisplayRewardedVideo(location);
        });
        post(() -> {
            if (delegate != null) delegate.didCompleteRewardedVideo(location, 1);
        });
        post(() -> {
            if (delegate != null) delegate.didCloseRewardedVideo(location);
        });
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
