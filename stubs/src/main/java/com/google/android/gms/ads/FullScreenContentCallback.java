// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    /**
     * Abstract here, unlike the Mobile Ads SDK, where these are empty methods that need no
     * override.
     */
    public abstract void onAdFailedToShowFullScreenContent(AdError adError);

    public abstract void onAdShowedFullScreenContent();

    public abstract void onAdImpression();

    public abstract void onAdClicked();

    public abstract void onAdDismissedFullScreenContent();
}
