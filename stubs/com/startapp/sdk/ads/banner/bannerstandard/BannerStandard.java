// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class BannerStandard extends BannerBase {
    protected BannerStandard(Context context, AdPreferences prefs, BannerListener listener) {
        super(context, prefs, listener);
    }
}
