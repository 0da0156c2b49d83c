// Stand-in for the Google Mobile Ads SDK (not available here): only what AdMobProvider and AdMobProvider2 call.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
