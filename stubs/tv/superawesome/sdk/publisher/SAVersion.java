// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk.publisher;

import tv.superawesome.sdk.BuildConfig;

public class SAVersion {
    public static String getSDKVersion(String pluginName) {
        return BuildConfig.VERSION_NAME;
    }
}
