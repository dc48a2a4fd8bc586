// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad for one ad unit. It fills from a non-empty bid payload when its ad unit id is
 * non-empty, and can be shown once per load.
 */
public class InterstitialAd implements MolocoAd {

    private final String adUnitId;
    private boolean loaded;

    InterstitialAd(String adUnitId) {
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

    public void show(InterstitialAdShowListener listener) {
        boolean ready = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdShowFailed(new MolocoAdError(adUnitId, "Ad not loaded"));
                return;
            }
            listener.onAdShowSuccess(this);
            listener.onAdHidden(this);
        });
    }
}
