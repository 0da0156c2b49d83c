// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk.Events;

public class ChartboostClickError {
    public enum Code {}

    private final Code code;

    public ChartboostClickError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
