// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Load fetches nothing and marks any positive id loaded; play shows no video, just posting
 * adShown, adEnded, adClosed at once, unlike the SDK.
 */
public class SAVideoAd {
    public static void setListener(SAInterface listener) {
        AwesomeAds.videoListener = listener;
    }

    public static void enableTestMode() {
    }

    public static void disableCloseAtEnd() {
    }

    public static void setCloseButton(boolean enabled) {
    }

    public static void setCloseButtonWarning(boolean enabled) {
    }

    public static boolean hasAdAvailable(int placementId) {
        return AwesomeAds.videoLoaded.contains(placementId);
    }

    public static void load(int placementId, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId > 0) AwesomeAds.videoLoaded.add(placementId);
            AwesomeAds.send(AwesomeAds.videoListener, placementId,
                    placementId > 0 ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public static void play(int placementId, Context context) {
        boolean shown = AwesomeAds.videoLoaded.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown) AwesomeAds.send(AwesomeAds.videoListener, placementId,
                    SAEvent.adShown, SAEvent.adEnded, SAEvent.adClosed);
            else AwesomeAds.send(AwesomeAds.videoListener, placementId, SAEvent.adFailedToShow);
        });
    }
}
