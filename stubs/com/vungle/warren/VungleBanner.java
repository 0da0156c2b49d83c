// Stand-in for the Vungle SDK (not available here): only what VungleProvider calls.
package com.vungle.warren;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    VungleBanner(Context context) {
        super(context);
    }

    public void disableLifeCycleManagement(boolean disable) {
    }

    /**
     * Empty in this stub. Vungle renders the loaded banner ad into this view.
     */
    public void renderAd() {
    }

    public void setAdVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroyAd() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
