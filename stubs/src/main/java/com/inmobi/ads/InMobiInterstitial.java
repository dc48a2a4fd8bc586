// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

/**
 * A full-screen ad for one placement, used for interstitial and rewarded placements alike. A load
 * fills when the placement id is a real one (above zero). Each filled load can be shown once.
 */
public class InMobiInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Loads an ad for the placement. */
    public void load() {
        requestAd();
    }

    /** Loads the ad the bid response describes; it fills under the same rule as load(). */
    public void load(byte[] response) {
        requestAd();
    }

    private void requestAd() {
        mainHandler.post(() -> {
            if (placementId <= 0) {
                loaded = false;
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill(placementId));
                return;
            }
            loaded = true;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    /**
     * Shows a loaded ad: displayed, impression, rewards unlocked (heard only by a rewarded
     * placement's listener), dismissed. Without a loaded ad the display fails.
     */
    public void show() {
        mainHandler.post(() -> {
            if (!loaded) {
                listener.onAdDisplayFailed(this);
                return;
            }
            loaded = false;
            listener.onAdDisplayed(this, new AdMetaInfo());
            listener.onAdImpression(this);
            // Always fired, with an empty map; the SDK sends it only when a rewarded placement's
            // reward is earned.
            listener.onRewardsUnlocked(this, new HashMap<>());
            // Dismissed at once, not when the user closes the ad as in the SDK.
            listener.onAdDismissed(this);
        });
    }
}
