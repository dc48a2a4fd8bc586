// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded full-screen ad for one ad unit. It fills from a non-empty bid payload when its ad
 * unit id is non-empty; a show plays it through and rewards the user.
 */
public class RewardedInterstitialAd implements MolocoAd {

    private final String adUnitId;
    private boolean loaded;

    RewardedInterstitialAd(String adUnitId) {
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

    public void show(RewardedInterstitialAdShowListener listener) {
        boolean ready = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdShowFailed(new MolocoAdError(adUnitId, "Ad not loaded"));
                return;
            }
            listener.onAdShowSuccess(this);
            listener.onRewardedVideoStarted(this);
            listener.onRewardedVideoCompleted(this);
            listener.onUserRewarded(this);
            listener.onAdHidden(this);
        });
    }
}
