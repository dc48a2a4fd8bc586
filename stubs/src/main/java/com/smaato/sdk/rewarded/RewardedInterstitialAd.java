// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

/**
 * A loaded rewarded ad. Its one show reports started, reward and closed to the listener it was
 * loaded with; a further show reports an error.
 */
public final class RewardedInterstitialAd {

    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    RewardedInterstitialAd(String adSpaceId, EventListener listener) {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public void showAd() {
        boolean ready = !shown;
        shown = true;
        // Nothing is displayed; unlike the real SDK, started, reward and closed fire at once, so
        // the reward is always given.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdError(this, RewardedError.AD_NOT_LOADED);
                return;
            }
            listener.onAdStarted(this);
            listener.onAdReward(this);
            listener.onAdClosed(this);
        });
    }
}
