// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.ad.banner;

public enum APAdBannerSize {
    APAdBannerSize320x50
}
