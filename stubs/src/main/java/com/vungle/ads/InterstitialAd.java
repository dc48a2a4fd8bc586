// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

import android.content.Context;

/** A full-screen ad. Each filled load can be played once. */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    /** Plays a loaded ad: start, impression, end. Without a loaded ad the play fails. */
    public void play(Context context) {
        // Nothing is displayed and the context is ignored; unlike a real play, the events fire at
        // once.
        mainHandler.post(() -> {
            if (adListener == null) {
                return;
            }
            if (!loaded) {
                adListener.onAdFailedToPlay(this, new VungleError("Ad not loaded: " + getPlacementId()));
                return;
            }
            loaded = false;
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            adListener.onAdEnd(this);
        });
    }
}
