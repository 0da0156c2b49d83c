// Stand-in for the AdColony SDK (not available here): only what AdColonyProvider calls.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private volatile boolean spent;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * Only posts opened, reward and closed; AdColony displays a real ad first.
     */
    public boolean show() {
        if (spent) return false;
        spent = true;
        AdColony.post(() -> listener.onOpened(this));
        AdColony.post(() -> AdColony.reward(zoneId));
        AdColony.post(() -> listener.onClosed(this));
        return true;
    }

    public void destroy() {
        spent = true;
    }
}
