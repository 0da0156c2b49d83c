// Stand-in for the Unity Ads SDK (not available here): only what UnityAdsProvider calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError {}

    public enum UnityAdsError {}

    public enum PlacementState {}

    public enum FinishState { ERROR, COMPLETED }

    private static boolean initialized;
    private static final Set<IUnityAdsExtendedListener> listeners = new LinkedHashSet<>();
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The game ID and flags are ignored and initialization always completes. Unity Ads can report
     * onInitializationFailed.
     */
    public static void initialize(Context context, String gameId, boolean testMode,
                                  boolean enablePerPlacementLoad,
                                  IUnityAdsInitializationListener listener) {
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId);
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return loaded.contains(placementId);
    }

    public static void addListener(IUnityAdsExtendedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsExtendedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Displays nothing. Each added listener gets start and then COMPLETED for a loaded placement,
     * otherwise only ERROR. Unity Ads plays a real ad.
     */
    public static void show(Activity activity, String placementId) {
        boolean ready = loaded.remove(placementId);
        post(() -> {
            for (IUnityAdsExtendedListener l : new ArrayList<>(listeners)) {
                if (ready) {
                    l.onUnityAdsStart(placementId);
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                } else {
                    l.onUnityAdsFinish(placementId, FinishState.ERROR);
                }
            }
        });
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
