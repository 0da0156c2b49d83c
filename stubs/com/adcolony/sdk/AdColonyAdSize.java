// Stand-in for the AdColony SDK (not available here): only what AdColonyProvider calls.
package com.adcolony.sdk;

public final class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
    public static final AdColonyAdSize LEADERBOARD = new AdColonyAdSize();
    public static final AdColonyAdSize MEDIUM_RECTANGLE = new AdColonyAdSize();
    public static final AdColonyAdSize SKYSCRAPER = new AdColonyAdSize();

    private AdColonyAdSize() {
    }
}
