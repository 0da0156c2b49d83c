// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

public class Banners {
    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        Vungle.loadAd(placementId, null, callback);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        // Size and callback are ignored here, unlike the real SDK, which builds a banner of the
        // requested size.
        return Vungle.loaded.remove(placementId) ? new VungleBanner(Vungle.context) : null;
    }
}
