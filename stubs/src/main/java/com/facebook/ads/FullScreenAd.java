// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** What InterstitialAd and RewardedVideoAd share: a load that fills, and a show once per fill. */
abstract class FullScreenAd<L extends AdListener> implements Ad
{
    private final String placementId;
    private L listener;
    private boolean loaded;

    FullScreenAd(String placementId)
    {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    /** Fills when the placement id is non-empty. */
    void load(L configListener)
    {
        // Fills for any non-empty placement id with no request to ad servers.
        listener = configListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, AdError.noFill(placementId));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /** Shows a loaded ad once, reporting the events of reportShow(). */
    public boolean show()
    {
        if (!loaded) {
            post(l -> l.onError(this, AdError.notLoaded(placementId)));
            return false;
        }
        loaded = false;
        reportShow();
        return true;
    }

    /** Posts, in order, what a show reports. */
    abstract void reportShow();

    /** Posts one event to the main thread, for the listener of the last load if there is one then. */
    void post(Consumer<L> event)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
