// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.iahb;

/** A bid that cannot be read or saved. */
public class InAppBiddingException extends Exception {
    public InAppBiddingException(String message) {
        super(message);
    }
}
