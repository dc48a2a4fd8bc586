// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.AdRequestParams;

/**
 * A banner view. A load fills when its ad space id is non-empty; once the loaded banner is
 * attached to a window it reports its impression, once per load.
 */
public class BannerView extends FrameLayout {

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError error);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private EventListener eventListener;
    private boolean loaded;
    private boolean impressionReported;

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        loadAd(adSpaceId, size, null);
    }

    public void loadAd(String adSpaceId, BannerAdSize size, AdRequestParams params) {
        // Fills whenever the ad space id is non-empty, ignoring size and params and requesting
        // nothing, whereas the real SDK asks its ad server for an ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener == null) {
                return;
            }
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                loaded = false;
                eventListener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE);
                return;
            }
            loaded = true;
            impressionReported = false;
            eventListener.onAdLoaded(this);
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    public void destroy() {
        loaded = false;
        eventListener = null;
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
            if (eventListener != null) {
                eventListener.onAdImpression(this);
            }
        });
    }
}
