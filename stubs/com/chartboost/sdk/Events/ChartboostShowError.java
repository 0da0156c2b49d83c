// Stand-in for the Chartboost SDK (not available here): only what ChartboostMediation calls.
package com.chartboost.sdk.Events;

public class ChartboostShowError {
    public enum Code { INTERNAL }

    private final int actionType;
    private final Code code;
    public boolean shouldRetry = true;

    public ChartboostShowError(int actionType, Code code) {
        this.actionType = actionType;
        this.code = code;
    }

    public int getActionType() {
        return actionType;
    }

    public Code getCode() {
        return code;
    }
}
