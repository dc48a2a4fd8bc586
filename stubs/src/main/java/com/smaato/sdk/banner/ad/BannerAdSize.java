// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.banner.ad;

public enum BannerAdSize {
    XX_LARGE_320x50
}
