// Stand-in for the AppLovin SDK (not available here): only what AppLovinProvider calls.
package com.applovin.sdk;

public final class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // Always fills; AppLovin may not.
        AppLovinSdk.post(() -> listener.adReceived(new AppLovinAd()));
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        AppLovinSdk.post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
            else listener.adReceived(new AppLovinAd());
        });
    }
}
