// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads;

/** Why a load failed. */
public final class InMobiAdRequestStatus {

    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    /** The no-fill status for a placement that has no ad to serve. */
    static InMobiAdRequestStatus noFill(long placementId) {
        return new InMobiAdRequestStatus("NO_FILL: no ad for placement " + placementId);
    }

    public String getMessage() {
        return message;
    }
}
