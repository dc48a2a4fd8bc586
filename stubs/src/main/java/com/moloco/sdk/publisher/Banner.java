// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view for one ad unit. It fills like the full-screen ads and reports itself shown once
 * per load, when the loaded banner is attached to a window.
 */
public class Banner extends FrameLayout implements MolocoAd {

    private final String adUnitId;
    private BannerAdShowListener showListener;
    private boolean loaded;
    private boolean shownReported;

    Banner(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdShowListener(BannerAdShowListener listener) {
        this.showListener = listener;
    }

    public void load(String bidResponse, AdLoad.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty payload fills; its content is never parsed, unlike the Moloco SDK,
            // which loads the ad the bid response describes.
            if (adUnitId == null || adUnitId.isEmpty() || bidResponse == null || bidResponse.isEmpty()) {
                loaded = false;
                listener.onAdLoadFailed(new MolocoAdError(adUnitId, "No fill"));
            } else {
                loaded = true;
                shownReported = false;
                listener.onAdLoadSuccess(this);
                if (isAttachedToWindow()) {
                    reportShown();
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
        // destroy leaves the view in its parent. Since showListener is cleared, a later attach
        // reports nothing.
        showListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (!loaded || shownReported) {
            return;
        }
        shownReported = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showListener != null) {
                showListener.onAdShowSuccess(this);
            }
        });
    }
}
