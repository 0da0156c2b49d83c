// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.ads.banner.banner3d;

import android.content.Context;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Banner3D extends BannerBase {
    public Banner3D(Context context, AdPreferences prefs, BannerListener listener) {
        super(context, prefs, listener);
    }
}
