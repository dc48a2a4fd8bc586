// Stand-in for the MobileFuse SDK (an ad service, not available here).
package com.mobilefuse.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobilefuse.sdk.internal.mute.MutableAd;

/** A MobileFuse banner view. */
public class MobileFuseBannerAd extends FrameLayout implements MutableAd {

    public MobileFuseBannerAd(Context context) {
        super(context);
    }

    /** Frees the banner and takes it off the screen. */
    public void destroy() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public interface Listener {
        void onAdExpanded();

        void onAdCollapsed();
    }
}
