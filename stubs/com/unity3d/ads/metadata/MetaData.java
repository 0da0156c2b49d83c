// Stand-in for the Unity Ads SDK (not available here): only what UnityAdsProvider calls.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    /**
     * Values are dropped here; the real class stores them for commit.
     */
    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
