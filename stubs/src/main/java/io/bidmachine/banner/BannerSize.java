// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.banner;

/** Banner sizes. */
public enum BannerSize {
    /** 320 by 50 dp. */
    Size_320x50
}
