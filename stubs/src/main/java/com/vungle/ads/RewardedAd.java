// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

import android.content.Context;

/** A full-screen ad that rewards the user. Each filled load can be played once. */
public class RewardedAd extends BaseAd {

    private RewardedAdListener rewardedListener;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    public void setAdListener(RewardedAdListener listener) {
        adListener = listener;
        rewardedListener = listener;
    }

    /** Plays a loaded ad: start, impression, reward, end. Without a loaded ad the play fails. */
    public void play(Context context) {
        // Nothing is shown; all four events, the reward included, fire at once, so the reward is
        // always earned here.
        mainHandler.post(() -> {
            if (rewardedListener == null) {
                return;
            }
            if (!loaded) {
                rewardedListener.onAdFailedToPlay(this, new VungleError("Ad not loaded: " + getPlacementId()));
                return;
            }
            loaded = false;
            rewardedListener.onAdStart(this);
            rewardedListener.onAdImpression(this);
            rewardedListener.onAdRewarded(this);
            rewardedListener.onAdEnd(this);
        });
    }
}
