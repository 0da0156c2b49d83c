// Stand-in for the Google Mobile Ads SDK (not available here): only what AdMobProvider and AdManagerProvider call.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}
