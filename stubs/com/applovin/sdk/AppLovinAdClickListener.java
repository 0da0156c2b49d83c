// Stand-in for the AppLovin SDK (not available here): only what AppLovinProvider calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
