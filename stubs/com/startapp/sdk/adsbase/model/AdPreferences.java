// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.adsbase.model;

public class AdPreferences {
    private String adTag;

    public void muteVideo() {
    }

    /**
     * Ignored here; the real preferences filter ads below this CPM.
     */
    public void setMinCpm(double minCpm) {
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdTag() {
        return adTag;
    }
}
