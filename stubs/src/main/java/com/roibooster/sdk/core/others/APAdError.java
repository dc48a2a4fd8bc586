// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.core.others;

/**
 * An error reported by the SDK.
 */
public class APAdError {

    private final String msg;

    public APAdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
