// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk.Banner;

public enum BannerSize { STANDARD, LEADERBOARD, MEDIUM }
