// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

/** Result of a full-screen ad load. */
public interface AdLoadCallback<AdT>
{
    /**
     * An interface in this stub; in the Mobile Ads SDK this type is an abstract class.
     */
    void onAdLoaded(AdT ad);

    void onAdFailedToLoad(LoadAdError loadAdError);
}
