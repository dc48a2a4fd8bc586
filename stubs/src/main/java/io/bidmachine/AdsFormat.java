// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

/** The ad formats a bid token can be asked for. */
public enum AdsFormat {
    Banner_320x50,
    Interstitial,
    Rewarded
}
