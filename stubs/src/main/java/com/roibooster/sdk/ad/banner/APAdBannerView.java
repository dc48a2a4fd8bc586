// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.roibooster.sdk.ad.listener.APAdBannerViewListener;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;

/**
 * A banner for one slot, made with the context given to APSDK.init. It fills when the slot id is
 * non-empty, and reports its presentation once the app has put it in a layout. Its size is set by
 * the layout the app gives it.
 */
public class APAdBannerView extends FrameLayout {

    private final String slotId;
    private APAdBannerViewListener listener;
    private boolean loaded;
    private boolean presented;

    public APAdBannerView(String slotId, APAdBannerSize size, APAdBannerViewListener listener) {
        super(requireContext());
        this.slotId = slotId;
        this.listener = listener;
    }

    /**
     * The stand-in serves one creative per load, so there is nothing to refresh.
     */
    public void setRefreshTimer(int seconds) {
    }

    /**
     * Fills whenever the slot id is non-empty, with no ad request and no creative drawn, unlike
     * the real SDK, which fetches an ad.
     */
    public void load() {
        loaded = false;
        presented = false;
        postToMain(() -> {
            if (listener == null) {
                return;
            }
            if (slotId == null || slotId.isEmpty()) {
                listener.onAPAdBannerViewLoadFail(this, new APAdError("no fill"));
                return;
            }
            loaded = true;
            listener.onAPAdBannerViewLoadSuccess(this);
            presentIfOnScreen();
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presentIfOnScreen();
    }

    private void presentIfOnScreen() {
        if (!loaded || presented || getParent() == null) {
            return;
        }
        presented = true;
        postToMain(() -> {
            if (listener != null) {
                listener.onAPAdBannerViewPresentSuccess(this);
            }
        });
    }

    private static Context requireContext() {
        if (APSDK.getContext() == null) {
            throw new IllegalStateException("APSDK.init must be called before a banner is made");
        }
        return APSDK.getContext();
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
