// Stand-in for the AppLovin SDK (not available here): only what AppLovinProvider calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
