// Stand-in for the PSVTarget ad SDK (not available here): only what the targetad adapter calls.
package com.psvtarget.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.HashSet;
import java.util.Set;

public class TargetSdk {
    public interface AdListener {
        void onLoaded();
        void onNoAd(String reason);
        void onShown();
        void onClicked();
        void onRewarded();
        void onClosed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final AdManager adManager = new AdManager();
    private boolean demoMode;
    private boolean debugMode;
    private boolean initialized;

    public void setDemoMode(boolean demo) { demoMode = demo; }

    public void setDebugMode(boolean debug) { debugMode = debug; }

    public void initialize() { initialized = true; }

    public AdManager getAdManager() { return adManager; }

    public View createBannerView(Context context, int widthDp, int heightDp) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.DKGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        return view;
    }

    public class AdManager {
        private final Set<Object> registered = new HashSet<>();
        private final Set<String> loaded = new HashSet<>();

        public void register(Object kit, Object format) { registered.add(kit); }

        public void unregister(Object kit, Object format) { registered.remove(kit); }

        public void load(String alias, AdListener listener) {
            MAIN.post(() -> {
                if (!initialized || alias.isEmpty()) {
                    listener.onNoAd("No Fill");
                } else {
                    loaded.add(alias);
                    listener.onLoaded();
                }
            });
        }

        public void show(String alias, boolean rewarded, AdListener listener) {
            MAIN.post(() -> {
                if (!loaded.remove(alias)) {
                    listener.onNoAd("Not loaded");
                    return;
                }
                listener.onShown();
                if (rewarded) listener.onRewarded();
                listener.onClosed();
            });
        }
    }
}
