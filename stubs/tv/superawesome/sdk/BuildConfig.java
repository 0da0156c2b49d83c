// Stand-in for the SuperAwesome SDK (not available here): only what SuperAwesomeProvider calls.
package tv.superawesome.sdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.2.15";
}
