// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

public class VungleSettings {
    public static class Builder {
        /**
         * Ignored here, unlike the real setting, which turns off banner refresh.
         */
        public Builder disableBannerRefresh() {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
