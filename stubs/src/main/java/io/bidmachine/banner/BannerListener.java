// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

/** Events of a banner. */
public interface BannerListener {

    void onAdLoaded(BannerView view);

    void onAdLoadFailed(BannerView view, BMError error);

    void onAdImpression(BannerView view);

    void onAdShowFailed(BannerView view, BMError error);

    void onAdClicked(BannerView view);

    void onAdExpired(BannerView view);
}
