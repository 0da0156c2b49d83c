// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Load fetches nothing, reporting adLoaded for any positive id, and play renders nothing; the real
 * SDK requests and displays ads.
 */
public class SABannerAd extends FrameLayout {
    private SAInterface listener;
    private int placementId;
    private volatile boolean loaded;

    public SABannerAd(Context context) {
        super(context);
    }

    public void setListener(SAInterface listener) {
        this.listener = listener;
    }

    public void setTestMode(boolean enabled) {
    }

    public void setColorTransparent() {
    }

    public void load(int placementId) {
        this.placementId = placementId;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = placementId > 0;
            AwesomeAds.send(listener, placementId, loaded ? SAEvent.adLoaded : SAEvent.adEmpty);
        });
    }

    public boolean hasAdAvailable() {
        return loaded;
    }

    public void play(Context context) {
        boolean shown = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() ->
                AwesomeAds.send(listener, placementId, shown ? SAEvent.adShown : SAEvent.adFailedToShow));
    }

    public void close() {
        loaded = false;
    }
}
