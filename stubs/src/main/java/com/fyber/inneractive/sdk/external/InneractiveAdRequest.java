// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** A request for one spot id. */
public class InneractiveAdRequest {

    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    String getSpotId() {
        return spotId;
    }
}
