// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
