// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.8.1";
}
