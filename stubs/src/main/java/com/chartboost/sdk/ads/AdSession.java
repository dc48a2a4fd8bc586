// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * The state of one ad and the events it reports, on the main thread. A cache fills when the location
 * is non-empty (and, for a bid, the bid response too). A show of a cached ad reports requested,
 * shown, impression, reward (rewarded), dismiss (full-screen); a show of an ad not cached reports
 * requested, then shown with an error.
 */
final class AdSession
{
    enum Kind
    {
        INTERSTITIAL,
        REWARDED,
        BANNER
    }

    private final Ad ad;
    private final Kind kind;
    private final String location;
    private final AdCallback callback;
    private boolean cached;
    private boolean detached;

    AdSession(Ad ad, Kind kind, String location, AdCallback callback)
    {
        this.ad = ad;
        this.kind = kind;
        this.location = location;
        this.callback = callback;
    }

    void cache(boolean fromBid, String bidResponse)
    {
        // A cache fills from the location and bid response alone, with no network request, unlike
        // Chartboost, which can find no ad for a valid location.
        final boolean fills = location != null && !location.isEmpty()
                && (!fromBid || (bidResponse != null && !bidResponse.isEmpty()));
        cached = false;
        post(() ->
        {
            cached = fills;
            callback.onAdLoaded(new CacheEvent(ad), fills ? null : new CacheError(CacheError.Code.NO_AD_FOUND));
        });
    }

    /**
     * Nothing is displayed, and clicks and expiry are never reported; show only posts these
     * events.
     */
    void show()
    {
        final ShowEvent event = new ShowEvent(ad);
        post(() -> callback.onAdRequestedToShow(event));
        if (!cached)
        {
            post(() -> callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD)));
            return;
        }
        cached = false;
        post(() -> callback.onAdShown(event, null));
        post(() -> callback.onImpressionRecorded(new ImpressionEvent(ad)));
        if (kind == Kind.REWARDED)
        {
            post(() -> ((RewardedCallback) callback).onRewardEarned(new RewardEvent(ad)));
        }
        if (kind != Kind.BANNER)
        {
            post(() -> ((DismissibleAdCallback) callback).onAdDismiss(new DismissEvent(ad)));
        }
    }

    /** No further events are reported. */
    void detach()
    {
        detached = true;
        cached = false;
    }

    String location()
    {
        return location;
    }

    private void post(final Runnable event)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (!detached && callback != null) event.run();
        });
    }
}
