// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.AuctionResult;
import io.bidmachine.utils.BMError;

/**
 * A full-screen ad that rewards the user. A load fills when its request names a placement; an
 * empty one fails with no fill. Each filled load can be shown once.
 */
public class RewardedAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedListener listener;
    private AuctionResult auctionResult;
    private boolean loaded;

    public RewardedAd(Context context) {
    }

    public void setListener(RewardedListener listener) {
        this.listener = listener;
    }

    public void load(RewardedRequest request) {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (request.placementId == null || request.placementId.isEmpty()) {
                loaded = false;
                listener.onAdLoadFailed(this, BMError.noFill());
                return;
            }
            auctionResult = AuctionResult.forRequest(request.priceFloorParams);
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    /** The auction that filled the last load; null before any load filled. */
    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /** Shows a loaded ad: impression, reward, then closed. Without a loaded ad the show fails. */
    public void show() {
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!loaded) {
                listener.onAdShowFailed(this, BMError.notLoaded());
                return;
            }
            // Nothing appears on screen here, so impression, reward and close fire at once, while
            // the real SDK rewards and closes only as the user watches and dismisses the ad.
            loaded = false;
            listener.onAdImpression(this);
            listener.onAdRewarded(this);
            listener.onAdClosed(this, true);
        });
    }
}
