// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.roibooster.sdk.ad.listener.APAdInterstitialListener;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;

/**
 * An interstitial for one slot. It fills when the slot id is non-empty and the SDK is initialised,
 * and can be presented once per load.
 */
public class APAdInterstitial {

    private final String slotId;
    private final APAdInterstitialListener listener;
    private boolean loaded;

    public APAdInterstitial(String slotId, APAdInterstitialListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void load() {
        loaded = false;
        post(() -> {
            if (!APSDK.isInitialized()) {
                listener.onApAdInterstitialLoadFail(this, new APAdError("sdk not initialised"));
            } else if (slotId == null || slotId.isEmpty()) {
                listener.onApAdInterstitialLoadFail(this, new APAdError("no fill"));
            } else {
                loaded = true;
                listener.onApAdInterstitialLoadSuccess(this);
            }
        });
    }

    public void presentWithActivity(Activity activity) {
        boolean ready = loaded && activity != null;
        loaded = false;
        // Shows nothing: success and dismiss are reported together, whereas a real interstitial is
        // dismissed by the user.
        post(() -> {
            if (!ready) {
                listener.onApAdInterstitialPresentFail(this, new APAdError("ad not loaded"));
                return;
            }
            listener.onApAdInterstitialPresentSuccess(this);
            listener.onAPAdInterstitialDismiss(this);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
