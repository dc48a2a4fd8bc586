// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What every ad format shares: its placement, its listener and the load. A load fills when the
 * placement id is non-empty; an empty one fails with no fill.
 */
public abstract class BaseAd {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    BaseAdListener adListener;
    boolean loaded;
    boolean finished;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** Loads an ad for the placement; adMarkup is the bid's markup, or null outside bidding. */
    public void load(String adMarkup) {
        // The adMarkup is ignored and no request is sent; unlike the real SDK, any non-empty
        // placement fills.
        mainHandler.post(() -> {
            if (finished || adListener == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                loaded = false;
                adListener.onAdFailedToLoad(this, new VungleError("No fill: no placement id given"));
                return;
            }
            loaded = true;
            adListener.onAdLoaded(this);
        });
    }
}
