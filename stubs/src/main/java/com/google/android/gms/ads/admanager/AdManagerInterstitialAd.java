// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.internal.AdServer;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class AdManagerInterstitialAd extends InterstitialAd
{
    private AdManagerInterstitialAd(String adUnitId, AdValue value)
    {
        super(adUnitId, value);
    }

    public static void load(Context context, final String adUnitId, final AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback)
    {
        // Ignores context; fills whenever the ad unit id is non-empty.
        AdServer.load(adUnitId, callback, () -> new AdManagerInterstitialAd(adUnitId, AdServer.paidValue(request)));
    }
}
