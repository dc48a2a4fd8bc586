// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.interstitial;

/** Why a request for an ad space brought no ad. */
public final class InterstitialRequestError {

    private final InterstitialError interstitialError;
    private final String adSpaceId;

    InterstitialRequestError(InterstitialError interstitialError, String adSpaceId) {
        this.interstitialError = interstitialError;
        this.adSpaceId = adSpaceId;
    }

    public InterstitialError getInterstitialError() {
        return interstitialError;
    }

    @Override
    public String toString() {
        return interstitialError + " (ad space '" + adSpaceId + "')";
    }
}
