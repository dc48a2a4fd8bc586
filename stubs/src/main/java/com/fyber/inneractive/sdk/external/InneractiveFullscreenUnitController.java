// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a spot's full-screen ad: impression, then the reward when a rewarded listener is set,
 * then dismissal. Showing before the spot has filled reports an error state.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {

    private InneractiveFullscreenAdEventsListenerAdapter eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenVideoContentController contentController;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerAdapter listener) {
        this.eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.contentController = controller;
    }

    public void show(Activity activity) {
        InneractiveAdSpot spot = getAdSpot();
        boolean ready = spot != null && spot.isReady();
        if (ready) {
            spot.consume();
        }
        // The activity and the content controller are ignored and no screen is shown in this stub,
        // so dismissal follows the impression at once; in the real SDK it waits for the user to
        // close the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventsListener == null) {
                return;
            }
            if (!ready) {
                eventsListener.onAdEnteredErrorState(spot,
                        new InneractiveUnitController.AdDisplayError("Ad not ready to show"));
                return;
            }
            eventsListener.onAdImpression(spot);
            if (rewardedListener != null) {
                rewardedListener.onAdRewarded(spot);
            }
            eventsListener.onAdDismissed(spot);
        });
    }
}
