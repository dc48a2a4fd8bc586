// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/**
 * A full-screen ad for one ad unit. It fills from a non-empty bid payload when its ad unit id is
 * non-empty, and can be shown once per load.
 */
public class InterstitialAd extends FullScreenAd {

    InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public void show(InterstitialAdShowListener listener) {
        show(listener, () -> { });
    }
}
