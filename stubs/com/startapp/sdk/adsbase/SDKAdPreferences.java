// Stand-in for the StartApp SDK (not available here): only what StartAppProvider calls.
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {
    public enum Gender { MALE, FEMALE }

    /**
     * Ignored here, as is the gender below; the real class keeps both.
     */
    public void setAge(int age) {
    }

    public void setGender(Gender gender) {
    }
}
