// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
