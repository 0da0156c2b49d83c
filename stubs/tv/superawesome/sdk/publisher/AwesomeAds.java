// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk.publisher;

import android.app.Application;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps listeners and loaded ids; init, unlike the SDK's, does nothing.
 */
public class AwesomeAds {
    static SAInterface interstitialListener;
    static SAInterface videoListener;
    static final Set<Integer> interstitialLoaded = ConcurrentHashMap.newKeySet();
    static final Set<Integer> videoLoaded = ConcurrentHashMap.newKeySet();

    public static void init(Application application, boolean loggingEnabled) {
    }

    static void send(SAInterface listener, int placementId, SAEvent... events) {
        if (listener != null) for (SAEvent event : events) listener.onEvent(placementId, event);
    }
}
