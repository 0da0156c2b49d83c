// Stand-in for the IronSource SDK (not available here): only what IronSourceProvider calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

public final class IronSourceBannerLayout extends FrameLayout {
    volatile BannerListener listener;
    volatile boolean destroyed;

    /**
     * The size is ignored here; the real layout keeps it.
     */
    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
