// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Banner sizes. */
public enum BannerAdSize {
    /** 320 by 50 dp. */
    BANNER
}
