// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.vungle.warren.error.VungleException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    static Context context;
    static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    /**
     * The app ID and settings are ignored and success is always reported. Vungle can call onError.
     */
    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        Vungle.context = context;
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public static void updateCCPAStatus(Consent status) {
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, null, callback);
    }

    public static void loadAd(String placementId, AdConfig config, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException(1));
                return;
            }
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Plays nothing. A loaded placement only gets start, rewarded and end callbacks, whereas
     * Vungle shows a real ad.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        boolean shown = loaded.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                callback.onError(placementId, new VungleException(10));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId);
        });
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        return loaded.remove(placementId) ? new VungleNativeAd(context) : null;
    }
}
