// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

/** Events of a rewarded ad. */
public interface RewardedListener {

    void onAdLoaded(RewardedAd ad);

    void onAdLoadFailed(RewardedAd ad, BMError error);

    void onAdImpression(RewardedAd ad);

    void onAdShowFailed(RewardedAd ad, BMError error);

    void onAdClicked(RewardedAd ad);

    void onAdClosed(RewardedAd ad, boolean finished);

    void onAdExpired(RewardedAd ad);

    void onAdRewarded(RewardedAd ad);
}
