// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.ads;

/** An ad for one location. Every event about it carries this very object. */
public interface Ad
{
    /** Fetches an ad for the location. */
    void cache();

    /** Loads the ad from a bid response won in an auction. */
    void cache(String bidResponse);

    void show();
}
