// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * A banner for one slot id. loadAd fills when the slot id is non-empty and the SDK has been
 * initialised (the banner view is built with the SDK's context). Once the banner view has been
 * put in a layout by the time onAdLoaded returns, the banner reports onAdShowed.
 */
public class PAGBannerAd {
    /** Error code reported when a load finds no ad. */
    public static final int ERROR_NO_FILL = 20001;
    /** Error code reported when a banner is requested before PAGSdk.init. */
    public static final int ERROR_NOT_INITIALISED = 40000;

    private final String slotId;
    private final PAGBannerSize size;
    private final FrameLayout bannerView;
    private PAGBannerAdInteractionListener interactionListener;
    private boolean shown;
    private boolean destroyed;

    private PAGBannerAd(String slotId, PAGBannerSize size, Context context) {
        this.slotId = slotId;
        this.size = size;
        this.bannerView = new FrameLayout(context);
    }

    public static void loadAd(String slotId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener == null) {
                return;
            }
            Context context = PAGSdk.getContext();
            if (context == null) {
                listener.onError(ERROR_NOT_INITIALISED, "PAGSdk is not initialised");
                return;
            }
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(ERROR_NO_FILL, "no fill for slot '" + slotId + "'");
                return;
            }
            PAGBannerAd ad = new PAGBannerAd(slotId, request != null ? request.getSize() : null, context);
            listener.onAdLoaded(ad);
            // Shown is reported only when onAdLoaded has already put the banner view in a layout,
            // and the view stays empty; a Pangle banner draws the ad and reports onAdShowed when
            // it appears.
            if (ad.bannerView.getParent() != null) {
                main.post(ad::reportShown);
            }
        });
    }

    private void reportShown() {
        if (shown || destroyed || interactionListener == null) {
            return;
        }
        shown = true;
        interactionListener.onAdShowed();
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void destroy() {
        destroyed = true;
        interactionListener = null;
        bannerView.removeAllViews();
    }
}
