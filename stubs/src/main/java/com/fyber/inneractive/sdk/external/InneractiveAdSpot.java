// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

/**
 * One ad slot. A request fills when its spot id is non-empty; the unit controller added to the
 * spot then shows (full screen) or renders (banner) the ad.
 */
public class InneractiveAdSpot {

    /** Receives the outcome of {@link #requestAd}. */
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private boolean ready;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        this.unitController = controller;
        controller.setAdSpot(this);
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        String spotId = request.getSpotId();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty spot id fills here, with no network request; in the real SDK, the ad
            // is fetched from its servers, which can answer no fill for any spot.
            ready = spotId != null && !spotId.isEmpty();
            if (requestListener == null) {
                return;
            }
            if (ready) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            } else {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            }
        });
    }

    boolean isReady() {
        return ready;
    }

    /** A full-screen ad is used up by its show. */
    void consume() {
        ready = false;
    }
}
