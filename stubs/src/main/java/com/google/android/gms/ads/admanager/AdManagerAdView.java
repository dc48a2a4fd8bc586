// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** An Ad Manager banner view. */
public final class AdManagerAdView extends BaseAdView
{
    public AdManagerAdView(Context context)
    {
        super(context);
    }

    /** The first size is the one served. */
    public void setAdSizes(AdSize... adSizes)
    {
        // Later sizes are ignored; the SDK may serve any.
        if (adSizes != null && adSizes.length > 0) setAdSize(adSizes[0]);
    }
}
