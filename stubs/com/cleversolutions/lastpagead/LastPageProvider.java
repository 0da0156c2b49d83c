// Stand-in for the LastPage network module (not in this project): fills every format at once.
package com.cleversolutions.lastpagead;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.cleversolutions.ads.mediation.MediationAgent;
import com.cleversolutions.ads.mediation.MediationBannerAgent;
import com.cleversolutions.ads.mediation.MediationInfo;
import com.cleversolutions.ads.mediation.MediationProvider;
import com.cleversolutions.ads.mediation.MediationWrapper;
import com.cleversolutions.basement.CASWeakActivity;

public class LastPageProvider implements MediationProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override public String getVersionAndVerify() { return "1.0"; }

    @Override public String getRequiredVersion() { return ""; }

    @Override public boolean isEarlyInit() { return false; }

    @Override public void prepareSettings(MediationInfo info, MediationWrapper wrapper) {}

    @Override public void initMain(MediationWrapper wrapper) { wrapper.onInitialized(true, ""); }

    @Override public MediationBannerAgent initBanner(MediationInfo info) { return new Banner(); }

    @Override public MediationAgent initInterstitial(MediationInfo info) { return new Fullscreen(false); }

    @Override public MediationAgent initRewarded(MediationInfo info) { return new Fullscreen(true); }

    private static class Fullscreen extends MediationAgent {
        private final boolean rewarded;

        Fullscreen(boolean rewarded) { this.rewarded = rewarded; }

        @Override public void requestAd() { MAIN.post(this::onAdLoaded); }

        @Override public void showAd() {
            MAIN.post(() -> {
                onAdShown();
                if (rewarded) onAdCompleted();
                onAdClosed();
            });
        }
    }

    private static class Banner extends MediationBannerAgent {
        private TextView view;

        @Override public View getView() { return view; }

        @Override public void requestAd() {
            MAIN.post(() -> {
                if (view == null) {
                    view = new TextView(CASWeakActivity.Companion.getAppContext());
                    view.setText("LastPage");
                    view.setTextColor(Color.WHITE);
                    view.setBackgroundColor(Color.BLUE);
                }
                onAdLoaded();
            });
        }
    }
}
