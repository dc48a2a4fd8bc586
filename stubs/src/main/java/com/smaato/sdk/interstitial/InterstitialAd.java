// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A loaded full-screen ad. Its one show reports opened, impression and closed to the listener it
 * was loaded with; a further show reports an error.
 */
public final class InterstitialAd {

    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    InterstitialAd(String adSpaceId, EventListener listener) {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public void showAd(Activity activity) {
        boolean ready = !shown;
        shown = true;
        // The activity is ignored and nothing is displayed; unlike the real full-screen ad, all
        // three events fire at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onAdError(this, InterstitialError.AD_NOT_LOADED);
                return;
            }
            listener.onAdOpened(this);
            listener.onAdImpression(this);
            listener.onAdClosed(this);
        });
    }
}
