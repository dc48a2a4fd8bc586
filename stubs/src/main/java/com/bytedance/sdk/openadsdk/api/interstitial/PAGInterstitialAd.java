// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * An interstitial for one slot id. loadAd fills when the slot id is non-empty; show reports shown
 * and then dismissed, once per ad.
 */
public class PAGInterstitialAd {
    /** Error code reported when a load finds no ad. */
    public static final int ERROR_NO_FILL = 20001;

    private static final String TAG = "PAGInterstitialAd";

    private final String slotId;
    private PAGInterstitialAdInteractionListener interactionListener;
    private boolean shown;

    private PAGInterstitialAd(String slotId) {
        this.slotId = slotId;
    }

    public static void loadAd(String slotId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(ERROR_NO_FILL, "no fill for slot '" + slotId + "'");
            } else {
                listener.onAdLoaded(new PAGInterstitialAd(slotId));
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            // An ad is shown once; this listener has no show-failure event to report it through.
            Log.w(TAG, "interstitial for slot " + slotId + " was already shown");
            return;
        }
        shown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdShowed();
            }
        });
        // Dismissed follows shown at once with nothing drawn and the activity unused; a Pangle
        // interstitial is dismissed only when the user closes it.
        main.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdDismissed();
            }
        });
    }
}
