// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

public interface RewardedInterstitialAdShowListener extends InterstitialAdShowListener {
    void onRewardedVideoStarted(MolocoAd ad);

    void onRewardedVideoCompleted(MolocoAd ad);

    void onUserRewarded(MolocoAd ad);
}
