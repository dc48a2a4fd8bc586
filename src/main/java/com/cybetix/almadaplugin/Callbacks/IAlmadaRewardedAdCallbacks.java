package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/**
 * Callbacks for a rewarded ad; unlike banner and interstitial, there is no preload callback.
 */
public interface IAlmadaRewardedAdCallbacks {
    void onRewardedAdLoaded(AlmadaAdInfo almadaAdInfo);

    void onRewardedAdImpressionDataLoaded(AlmadaAdInfo almadaAdInfo);

    // @param hasTimedOut True if the load timed out, false otherwise.
    void onRewardedAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean hasTimedOut, String errorMessage);
    /**
     * Show failures carry a message but, unlike load failures, no retry flag.
     */
    void onRewardedAdFailedToShow(AlmadaAdInfo almadaAdInfo, String errorMessage);
    void onRewardedAdDidShow(AlmadaAdInfo almadaAdInfo);
    void onRewardedAdDidClose(AlmadaAdInfo almadaAdInfo);
    void onRewardedAdClicked(AlmadaAdInfo almadaAdInfo);
    // @warning Some ad networks may reward the user for closing the ad.
    // @warning Some ad networks may not report back rewards until later in the ad's life cycle.
    // @warning Any in-app reward system you use must be prepared for these scenarios.
    void onRewardUser(AlmadaAdInfo almadaAdInfo);
}
