// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.interstitial;

import io.bidmachine.utils.BMError;

/** Events of an interstitial. */
public interface InterstitialListener {

    void onAdLoaded(InterstitialAd ad);

    void onAdLoadFailed(InterstitialAd ad, BMError error);

    void onAdImpression(InterstitialAd ad);

    void onAdShowFailed(InterstitialAd ad, BMError error);

    void onAdClicked(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad, boolean finished);

    void onAdExpired(InterstitialAd ad);
}
