// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Events of a rewarded ad: those of every ad, plus the reward. */
public interface RewardedAdListener extends BaseAdListener {

    void onAdRewarded(BaseAd baseAd);
}
