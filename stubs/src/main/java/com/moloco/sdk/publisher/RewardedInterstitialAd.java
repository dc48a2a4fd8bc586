// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/**
 * A rewarded full-screen ad for one ad unit. It fills from a non-empty bid payload when its ad
 * unit id is non-empty; a show plays it through and rewards the user.
 */
public class RewardedInterstitialAd extends FullScreenAd {

    RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Rewards at once, whereas the real SDK rewards after the video plays.
     */
    public void show(RewardedInterstitialAdShowListener listener) {
        show(listener, () -> {
            listener.onRewardedVideoStarted(this);
            listener.onRewardedVideoCompleted(this);
            listener.onUserRewarded(this);
        });
    }
}
