// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.ad.listener;

import com.roibooster.sdk.ad.banner.APAdBannerView;
import com.roibooster.sdk.core.others.APAdError;

public interface APAdBannerViewListener {
    void onAPAdBannerViewLoadSuccess(APAdBannerView banner);

    void onAPAdBannerViewLoadFail(APAdBannerView banner, APAdError error);

    void onAPAdBannerViewPresentSuccess(APAdBannerView banner);

    void onAPAdBannerViewClick(APAdBannerView banner);
}
