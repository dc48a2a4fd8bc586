// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

/**
 * Bidding helpers. The buyer uid is the token a bid request carries for this app.
 */
public final class BidManager {
    private static final String BUYER_UID_PREFIX = "mbridge-buyeruid-";

    private BidManager() {
    }

    /** A non-empty token made from the app's package name. */
    public static String getBuyerUid(Context context) {
        String packageName = context != null ? context.getPackageName() : null;
        // The token is derived from the package name, or "app" when the context is null, so it is
        // never empty. It is not Mintegral's SDK-generated token.
        return BUYER_UID_PREFIX + (packageName != null && !packageName.isEmpty() ? packageName : "app");
    }
}
