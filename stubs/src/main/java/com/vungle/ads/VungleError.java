// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Why a load or a play failed. */
public class VungleError {

    private final String errorMessage;

    VungleError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
