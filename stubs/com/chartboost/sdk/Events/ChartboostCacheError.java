// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {
    public enum Code { NO_AD_FOUND, BANNER_DISABLED }

    private final Code code;

    public ChartboostCacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
