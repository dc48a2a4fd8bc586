// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.bidmachine.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * A banner. A load fills when its request names a placement; an empty one fails with no fill.
 * Once a filled banner has been put in a layout it reports its impression, once per load.
 */
public class BannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener listener;
    private AuctionResult auctionResult;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(BannerRequest request) {
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            // This stub fills any named placement at once with no network request; the real SDK
            // fetches the ad and can fail for reasons other than a missing placement.
            if (request.placementId == null || request.placementId.isEmpty()) {
                loaded = false;
                listener.onAdLoadFailed(this, BMError.noFill());
                return;
            }
            auctionResult = AuctionResult.forRequest(request.priceFloorParams);
            loaded = true;
            impressionReported = false;
            listener.onAdLoaded(this);
            // The host usually places the banner while handling the load.
            mainHandler.post(this::reportImpression);
        });
    }

    /** The auction that filled the last load; null before any load filled. */
    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::reportImpression);
    }

    private void reportImpression() {
        if (!loaded || destroyed || impressionReported || getParent() == null || listener == null) {
            return;
        }
        impressionReported = true;
        listener.onAdImpression(this);
    }

    /** Stops the banner for good and takes it off the screen. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
