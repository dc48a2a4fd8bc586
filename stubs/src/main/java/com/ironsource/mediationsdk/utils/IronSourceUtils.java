// Stand-in for the ironSource SDK (an ad service, not available here).
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {

    private static final String SDK_VERSION = "1.0.0-standin";

    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        // Always this fixed string, not the version of a linked ironSource SDK.
        return SDK_VERSION;
    }
}
