// Stand-in for the InMobi SDK (not available here): only what InMobiProvider calls.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

/**
 * init ignores account id and consent and always completes with a null error; every setter here is
 * a no-op.
 */
public final class InMobiSdk {
    public enum Gender { MALE, FEMALE }

    public enum LogLevel { NONE, DEBUG }

    public enum AgeGroup { BELOW_18 }

    public enum Education { HIGH_SCHOOL_OR_LESS }

    private InMobiSdk() {
    }

    public static String getVersion() {
        return "9.1.1";
    }

    public static void init(Context context, String accountId, JSONObject consent,
                            SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static void updateGDPRConsent(JSONObject consent) {
    }

    public static void setApplicationMuted(boolean muted) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setLocation(Location location) {
    }

    public static void setAgeGroup(AgeGroup group) {
    }

    public static void setEducation(Education education) {
    }
}
