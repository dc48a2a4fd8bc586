// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/** Events of a full-screen ad. The reward event is only of interest to rewarded placements. */
public abstract class InterstitialAdEventListener {

    public abstract void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info);

    public abstract void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

    public abstract void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info);

    public abstract void onAdDisplayFailed(InMobiInterstitial ad);

    public abstract void onAdDismissed(InMobiInterstitial ad);

    public abstract void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params);

    public abstract void onAdImpression(InMobiInterstitial ad);

    public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
    }
}
