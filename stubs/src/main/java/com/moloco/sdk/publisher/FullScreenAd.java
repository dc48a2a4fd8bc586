// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

/**
 * What the two full-screen ads share: an ad unit, a load that fills from a non-empty bid payload
 * when the ad unit id is non-empty, and a show that plays a loaded ad once per load.
 */
abstract class FullScreenAd implements MolocoAd {

    private final String adUnitId;
    private boolean loaded;

    FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public void load(String bidResponse, AdLoad.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty() || bidResponse == null || bidResponse.isEmpty()) {
                loaded = false;
                listener.onAdLoadFailed(new MolocoAdError(adUnitId, "No fill"));
            } else {
                loaded = true;
                listener.onAdLoadSuccess(this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Reports shown, what the format plays in between, then hidden; without a load, the show failure. */
    void show(InterstitialAdShowListener listener, Runnable played) {
        boolean ready = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdShowFailed(new MolocoAdError(adUnitId, "Ad not loaded"));
                return;
            }
            // No screen is opened. The success, the played step and onAdHidden all run in one
            // main-thread task, so hidden follows at once rather than when the user closes the ad.
            listener.onAdShowSuccess(this);
            played.run();
            listener.onAdHidden(this);
        });
    }
}
