// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

/**
 * One native ad delivered by MBBidNativeHandler.
 */
public class Campaign {
    private final String unitId;

    Campaign(String unitId) {
        this.unitId = unitId;
    }
}
