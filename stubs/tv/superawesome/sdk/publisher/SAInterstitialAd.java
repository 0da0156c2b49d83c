// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Load fetches nothing and marks any positive id loaded; play shows no screen, posting adShown
 * then adClosed, unlike the SDK.
 */
public class SAInterstitialAd {
    public static void setListener(SAInterface listener) {
        AwesomeAds.interstitialListener = listener;
    }

    public static void enableTestMode() {
    }

    public static boolean hasAdAvailable(int placementId) {
        return AwesomeAds.interstitialLoaded.contains(placementId);
    }

    public static void load(int placementId, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId > 0) AwesomeAds.interstitialLoaded.add(placementId);
            AwesomeAds.send(AwesomeAds.interstitialListener, placementId,
                    placementId > 0 ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public static void play(int placementId, Context context) {
        boolean shown = AwesomeAds.interstitialLoaded.remove(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shown) AwesomeAds.send(AwesomeAds.interstitialListener, placementId, SAEvent.adShown, SAEvent.adClosed);
            else AwesomeAds.send(AwesomeAds.interstitialListener, placementId, SAEvent.adFailedToShow);
        });
    }
}
