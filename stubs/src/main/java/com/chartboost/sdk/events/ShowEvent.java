// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public final class ShowEvent extends AdEvent
{
    public ShowEvent(Ad ad)
    {
        super(ad);
    }
}
