// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * A loaded interstitial or rewarded ad. One show reports, in order: showed, impression, paid event,
 * reward (rewarded only), dismissed. A second show, or a show without an activity, reports a show
 * failure.
 */
public abstract class FullScreenAd
{
    private final String adUnitId;
    private final AdValue value;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected FullScreenAd(String adUnitId, AdValue value)
    {
        this.adUnitId = adUnitId;
        this.value = value;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener)
    {
        paidListener = listener;
    }

    /** Shows the ad; {@code rewardListener} is null for an interstitial. */
    protected final void present(Activity activity, final OnUserEarnedRewardListener rewardListener)
    {
        if (shown || activity == null)
        {
            final AdError error = shown
                    ? new AdError(AdServer.ERROR_CODE_ALREADY_SHOWN, "The ad has already been shown.", AdServer.ERROR_DOMAIN)
                    : new AdError(AdServer.ERROR_CODE_NO_ACTIVITY, "The ad can't be shown without an activity.", AdServer.ERROR_DOMAIN);
            AdServer.post(() ->
            {
                FullScreenContentCallback callback = contentCallback;
                if (callback != null) callback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        shown = true;

        AdServer.post(() ->
        {
            FullScreenContentCallback callback = contentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        AdServer.post(() ->
        {
            FullScreenContentCallback callback = contentCallback;
            if (callback != null) callback.onAdImpression();
        });
        AdServer.post(() ->
        {
            OnPaidEventListener listener = paidListener;
            if (listener != null) listener.onPaidEvent(value);
        });
        if (rewardListener != null)
        {
            // Always granted, with an empty RewardItem; the SDK rewards only a user who watched
            // enough, and its item carries an amount and type.
            AdServer.post(() -> rewardListener.onUserEarnedReward(new RewardItem()));
        }
        // Dismissal is posted straight after, with no user action, whereas the SDK reports it when
        // the user closes the ad.
        AdServer.post(() ->
        {
            FullScreenContentCallback callback = contentCallback;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + adUnitId + ")";
    }
}
