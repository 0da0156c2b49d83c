// Stand-in for the Google Mobile Ads SDK (not available here): only what AdMobProvider and AdMobProvider2 call.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}
