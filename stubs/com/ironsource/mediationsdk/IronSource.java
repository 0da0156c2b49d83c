// Stand-in for the IronSource SDK (not available here): only what IronSourceProvider calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps demand-only loads in memory: a load succeeds for any non-empty instance id, a show
 * consumes it, and callbacks post to the main looper; segment, consent, debug and metadata are
 * stored but never read.
 */
public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final int NO_FILL = 509;

    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedListener;
    private static volatile LogListener logListener;
    private static volatile IronSourceSegment segment;
    private static volatile boolean consent;
    private static volatile boolean adaptersDebug;
    private static final Map<String, String> metaData = new ConcurrentHashMap<>();
    private static final Set<String> loadedInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> loadedRewarded = ConcurrentHashMap.newKeySet();

    private IronSource() {}

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setSegment(IronSourceSegment value) {
        segment = value;
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void setAdaptersDebug(boolean value) {
        adaptersDebug = value;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    /**
     * Neither init call initializes anything; each only logs its app key.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        log("initISDemandOnly " + appKey);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        log("init " + appKey);
    }

    private static void log(String message) {
        LogListener listener = logListener;
        if (listener != null)
            post(() -> listener.onLog(IronSourceLogger.IronSourceTag.API, message, 1));
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener listener = interstitialListener;
            if (instanceId == null || instanceId.isEmpty()) {
                if (listener != null)
                    listener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show"));
                return;
            }
            loadedInterstitials.add(instanceId);
            if (listener != null) listener.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && loadedInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        if (listener == null) return;
        if (instanceId == null || !loadedInterstitials.remove(instanceId)) {
            post(() -> listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show")));
            return;
        }
        post(() -> listener.onInterstitialAdOpened(instanceId));
        post(() -> listener.onInterstitialAdClosed(instanceId));
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener listener = rewardedListener;
            if (instanceId == null || instanceId.isEmpty()) {
                if (listener != null)
                    listener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show"));
                return;
            }
            loadedRewarded.add(instanceId);
            if (listener != null) listener.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return instanceId != null && loadedRewarded.contains(instanceId);
    }

    /**
     * Nothing is displayed: a loaded instance gets opened, rewarded, then closed posted; without a
     * listener nothing happens and the load is kept.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedListener;
        if (listener == null) return;
        if (instanceId == null || !loadedRewarded.remove(instanceId)) {
            post(() -> listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(NO_FILL, "No ads to show")));
            return;
        }
        post(() -> listener.onRewardedVideoAdOpened(instanceId));
        post(() -> listener.onRewardedVideoAdRewarded(instanceId));
        post(() -> listener.onRewardedVideoAdClosed(instanceId));
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Ignores the placement name and never fails: reports loaded unless the banner was destroyed.
     */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        post(() -> {
            if (!banner.destroyed && banner.listener != null) banner.listener.onBannerAdLoaded();
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
        banner.listener = null;
    }
}
