// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api.ui_views.interstitial;

public final class BaseInterstitial {
    public interface IOnInterstitialEventListener {
        void onReady();

        void onLoadFailed();

        void onNoOffers();

        void onOpened();

        void onClosed();
    }

    public interface IOnInterstitialRewardedEventListener {
        void onRewardedStarted();

        void onRewardReceived();
    }

    private BaseInterstitial() {
    }
}
