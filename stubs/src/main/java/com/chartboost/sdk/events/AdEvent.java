// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

/** An event of one ad: the very ad object the caller created. */
public abstract class AdEvent
{
    private final Ad ad;

    protected AdEvent(Ad ad)
    {
        this.ad = ad;
    }

    public Ad getAd()
    {
        return ad;
    }
}
