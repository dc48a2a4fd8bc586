// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public final class DismissEvent extends AdEvent
{
    public DismissEvent(Ad ad)
    {
        super(ad);
    }
}
