// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public interface KidozBannerListener {
    void onBannerReady();

    void onBannerError(String message);

    void onBannerNoOffers();

    void onBannerViewAdded();

    void onBannerClose();
}
