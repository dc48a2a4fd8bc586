// Stand-in for the ironSource SDK (an ad service, not available here).
package com.ironsource.mediationsdk.logger;

/**
 * An error reported through the SDK's failure callbacks.
 */
public class IronSourceError {

    /**
     * Only toString reads this; there is no getErrorCode, which the ironSource class offers.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
