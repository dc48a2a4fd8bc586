// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen ad that renders a preloaded bid. A fetch with non-empty bid info loads; a show
 * opens it, fires its impression and closes it. Showing without a loaded ad reports an error.
 */
public class DTBAdInterstitial {

    private final DTBAdInterstitialListener listener;
    private final View creative;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.creative = new FrameLayout(activity);
    }

    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = bidInfo != null && !bidInfo.isEmpty();
            if (loaded) {
                listener.onAdLoaded(creative);
            } else {
                listener.onAdFailed(creative);
            }
        });
    }

    public void show() {
        boolean ready = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdError(creative);
                return;
            }
            // Open, impression and close arrive at once with nothing drawn; the APS interstitial
            // shows full screen until the user dismisses it.
            listener.onAdOpen(creative);
            listener.onImpressionFired(creative);
            listener.onAdClosed(creative);
        });
    }
}
