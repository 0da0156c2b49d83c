// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk.Events;

public class ChartboostCacheEvent {
}
