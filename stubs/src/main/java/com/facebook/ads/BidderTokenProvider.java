// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider
{
    private BidderTokenProvider()
    {
    }

    /** A token for the app the context belongs to. */
    public static String getBidderToken(Context context)
    {
        // Built from the package name here, not a token made by the SDK.
        String app = context == null ? "" : context.getPackageName();
        return "fan-bidder-token:" + (app == null ? "" : app);
    }
}
