// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.ad.AdRequestParams;

/** Requests full-screen ads. A request fills when its ad space id is non-empty. */
public final class Interstitial {

    private Interstitial() {
    }

    public static void loadAd(String adSpaceId, EventListener listener) {
        loadAd(adSpaceId, listener, null);
    }

    public static void loadAd(String adSpaceId, EventListener listener, AdRequestParams params) {
        // No network request is made and params is ignored; unlike the real SDK, any non-empty id
        // fills.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSpaceId == null || adSpaceId.isEmpty()) {
                listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.NO_AD_AVAILABLE, adSpaceId));
            } else {
                listener.onAdLoaded(new InterstitialAd(adSpaceId, listener));
            }
        });
    }
}
