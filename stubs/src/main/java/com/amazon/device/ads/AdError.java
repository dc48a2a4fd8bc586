// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

/** Why a bid request brought no bid. */
public class AdError {

    private final DTBAdRequest adLoader;
    private final String message;

    AdError(DTBAdRequest adLoader, String message) {
        this.adLoader = adLoader;
        this.message = message;
    }

    public DTBAdRequest getAdLoader() {
        return adLoader;
    }

    public String getMessage() {
        return message;
    }
}
