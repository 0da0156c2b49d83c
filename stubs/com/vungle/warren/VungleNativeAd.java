// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VungleNativeAd {
    private final View view;

    VungleNativeAd(Context context) {
        view = new FrameLayout(context);
    }

    /**
     * Returns an empty frame in this stub, not a rendered Vungle ad view.
     */
    public View renderNativeView() {
        return view;
    }

    public void setAdVisibility(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void finishDisplayingAd() {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
