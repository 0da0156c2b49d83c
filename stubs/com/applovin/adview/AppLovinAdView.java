// Stand-in for the AppLovin SDK (not available here): only what AppLovinProvider calls.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /**
     * Draws nothing here, while AppLovin renders the ad inside this view.
     */
    public void renderAd(AppLovinAd ad) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
