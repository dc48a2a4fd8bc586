// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner that renders a preloaded bid. A fetch with non-empty bid info loads; once the loaded
 * banner is attached to a window it reports itself opened and its impression, once per fetch.
 */
public class DTBAdView extends FrameLayout {

    private DTBAdBannerListener listener;
    private boolean loaded;
    private boolean impressionReported;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Bid info is only checked for being non-empty and nothing is drawn; the APS banner renders
     * the creative that the bid info describes.
     */
    public void fetchAd(String bidInfo) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (bidInfo == null || bidInfo.isEmpty()) {
                loaded = false;
                listener.onAdFailed(this);
                return;
            }
            loaded = true;
            impressionReported = false;
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    private void reportImpression() {
        if (!loaded || impressionReported) {
            return;
        }
        impressionReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdOpen(this);
                listener.onImpressionFired(this);
            }
        });
    }
}
