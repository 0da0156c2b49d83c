// Stand-in for the AdColony SDK (not available here): only what AdColonyProvider calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";

    /**
     * Values are dropped here; AdColony stores them.
     */
    public void setTestModeEnabled(boolean enabled) {
    }

    public void setPrivacyFrameworkRequired(String framework, boolean required) {
    }

    public void setPrivacyConsentString(String framework, String consent) {
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
    }
}
