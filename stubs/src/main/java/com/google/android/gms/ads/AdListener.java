// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

/** Events of a banner view or a native ad loader. */
public abstract class AdListener
{
    /**
     * Abstract here, unlike the Mobile Ads SDK, where these are empty methods that need no
     * override.
     */
    public abstract void onAdLoaded();

    public abstract void onAdImpression();

    public abstract void onAdFailedToLoad(LoadAdError loadAdError);

    public abstract void onAdClicked();
}
