// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_FILL, REPETITIVE_LOAD, EARLY_REFRESH_REQUEST, REQUEST_TIMED_OUT, GDPR_COMPLIANCE_ENFORCED
    }

    private final StatusCode statusCode;

    InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return statusCode.name();
    }
}
