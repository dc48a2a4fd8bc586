// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A rewarded ad for one slot id. loadAd fills when the slot id is non-empty; show reports shown,
 * the reward and then dismissed, once per ad.
 */
public class PAGRewardedAd {
    /** Error code reported when a load finds no ad. */
    public static final int ERROR_NO_FILL = 20001;
    /** Reward granted per completed view (the request carries none). */
    public static final int REWARD_AMOUNT = 1;
    public static final String REWARD_NAME = "reward";

    private static final String TAG = "PAGRewardedAd";

    private final String slotId;
    private PAGRewardedAdInteractionListener interactionListener;
    private boolean shown;

    private PAGRewardedAd(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Fills for any non-empty slot id and ignores the request, with no ad fetched, unlike Pangle's
     * load, which asks its servers and can find no fill.
     */
    public static void loadAd(String slotId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (slotId == null || slotId.isEmpty()) {
                listener.onError(ERROR_NO_FILL, "no fill for slot '" + slotId + "'");
            } else {
                listener.onAdLoaded(new PAGRewardedAd(slotId));
            }
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Ignores the activity and draws nothing; it only posts the three events.
     */
    public void show(Activity activity) {
        if (shown) {
            // An ad is shown once; this listener has no show-failure event to report it through.
            Log.w(TAG, "rewarded ad for slot " + slotId + " was already shown");
            return;
        }
        shown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdShowed();
            }
        });
        main.post(() -> {
            if (interactionListener != null) {
                interactionListener.onUserEarnedReward(new PAGRewardItem(REWARD_AMOUNT, REWARD_NAME));
            }
        });
        main.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdDismissed();
            }
        });
    }
}
