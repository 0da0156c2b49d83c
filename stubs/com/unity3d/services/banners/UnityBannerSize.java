// Stand-in for the Unity Ads SDK (not available here): only what UnityAdsProvider calls.
package com.unity3d.services.banners;

public final class UnityBannerSize {
    /**
     * Width and height are dropped here; the real class keeps them.
     */
    public UnityBannerSize(int width, int height) {
    }
}
