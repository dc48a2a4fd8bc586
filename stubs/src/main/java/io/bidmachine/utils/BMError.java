// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.utils;

/** Why a load or a show failed. */
public class BMError {

    private final String message;

    private BMError(String message) {
        this.message = message;
    }

    /** The no-fill error for a request that named no placement. */
    public static BMError noFill() {
        return new BMError("No fill: no placement id given");
    }

    /** The error for showing an ad that is not loaded. */
    public static BMError notLoaded() {
        return new BMError("Ad not loaded");
    }

    public String getMessage() {
        return message;
    }
}
