// Stand-in for the AppLovin SDK (not available here): only what AppLovinProvider calls.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
