// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Events of an interstitial. */
public interface InterstitialAdListener extends BaseAdListener {
}
