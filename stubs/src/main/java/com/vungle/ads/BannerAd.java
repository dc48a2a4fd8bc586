// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner; its view is what the host puts on screen. Once a filled banner's view is in a layout
 * it reports start, then impression, once per load.
 */
public class BannerAd extends BaseAd {

    private final FrameLayout bannerView;
    private boolean startReported;

    public BannerAd(Context context, String placementId, BannerAdSize size) {
        super(placementId);
        // The view stays an empty FrameLayout; unlike the real banner, no creative is drawn and
        // clicks never fire.
        bannerView = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                mainHandler.post(BannerAd.this::reportStart);
            }
        };
    }

    public void setAdListener(BannerAdListener listener) {
        adListener = listener;
    }

    @Override
    public void load(String adMarkup) {
        startReported = false;
        super.load(adMarkup);
        // The host usually places the view while handling the load.
        mainHandler.post(this::reportStart);
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Ends the banner for good and takes its view off the screen. */
    public void finishAd() {
        finished = true;
        loaded = false;
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    private void reportStart() {
        if (!loaded || finished || startReported || bannerView.getParent() == null || adListener == null) {
            return;
        }
        startReported = true;
        adListener.onAdStart(this);
        adListener.onAdImpression(this);
    }
}
