// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

import android.content.Context;

/** An AdMob banner view. */
public final class AdView extends BaseAdView
{
    public AdView(Context context)
    {
        super(context);
    }
}
