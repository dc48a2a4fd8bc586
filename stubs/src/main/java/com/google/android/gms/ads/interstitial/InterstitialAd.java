// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.internal.AdServer;
import com.google.android.gms.ads.internal.FullScreenAd;

public class InterstitialAd extends FullScreenAd
{
    protected InterstitialAd(String adUnitId, AdValue value)
    {
        super(adUnitId, value);
    }

    /** Takes an InterstitialAdLoadCallback, or any other load callback for an InterstitialAd. */
    public static void load(Context context, final String adUnitId, final AdRequest request, AdLoadCallback<InterstitialAd> callback)
    {
        // Context is ignored; any non-empty ad unit id fills, with no network request.
        AdServer.load(adUnitId, callback, () -> new InterstitialAd(adUnitId, AdServer.paidValue(request)));
    }

    public void show(Activity activity)
    {
        present(activity, null);
    }
}
