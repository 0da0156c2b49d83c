// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.ads;

public final class AdMetaInfo {
    private final double bid;

    AdMetaInfo(double bid) {
        this.bid = bid;
    }

    public double getBid() {
        return bid;
    }
}
