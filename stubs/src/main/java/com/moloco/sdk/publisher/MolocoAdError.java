// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/** Why a creation, load, show or token request did not succeed. */
public final class MolocoAdError {

    private final String adUnitId;
    private final String description;

    MolocoAdError(String adUnitId, String description) {
        this.adUnitId = adUnitId;
        this.description = description;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description + " (" + adUnitId + ")";
    }
}
