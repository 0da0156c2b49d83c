// Stand-in for the Kidoz SDK (not available here): only what KidozMediationProvider calls.
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String message);
}
