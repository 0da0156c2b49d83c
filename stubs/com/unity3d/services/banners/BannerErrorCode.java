// Stand-in for the Unity Ads SDK (not available here): only what UnityAdsProvider calls.
package com.unity3d.services.banners;

public enum BannerErrorCode { NO_FILL }
