// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import com.startapp.sdk.adsbase.model.AdPreferences;

public class Mrec extends BannerBase {
    public Mrec(Context context, AdPreferences prefs, BannerListener listener) {
        super(context, prefs, listener);
    }
}
