// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.AdServer;
import com.google.android.gms.ads.internal.FullScreenAd;

public class RewardedAd extends FullScreenAd
{
    protected RewardedAd(String adUnitId, AdValue value)
    {
        super(adUnitId, value);
    }

    /**
     * Takes a RewardedAdLoadCallback, or any other load callback for a RewardedAd; the request may
     * be an AdManagerAdRequest.
     */
    public static void load(Context context, final String adUnitId, final AdRequest request, AdLoadCallback<RewardedAd> callback)
    {
        // Context is ignored; a non-empty ad unit id always fills.
        AdServer.load(adUnitId, callback, () -> new RewardedAd(adUnitId, AdServer.paidValue(request)));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        present(activity, rewardListener);
    }
}
