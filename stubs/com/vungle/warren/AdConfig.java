// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { BANNER_SHORT, BANNER, BANNER_LEADERBOARD, VUNGLE_MREC }

    private AdSize adSize;
    private boolean muted;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
