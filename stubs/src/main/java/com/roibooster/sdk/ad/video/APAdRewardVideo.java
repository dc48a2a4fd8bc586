// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.ad.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.roibooster.sdk.ad.listener.APAdRewardVideoListener;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;

/**
 * A rewarded video for one slot. It fills when the slot id is non-empty and the SDK is
 * initialised, and can be presented once per load; the video always plays to the end.
 */
public class APAdRewardVideo {

    private final String slotId;
    private final APAdRewardVideoListener listener;
    private boolean loaded;

    public APAdRewardVideo(String slotId, APAdRewardVideoListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void load() {
        loaded = false;
        post(() -> {
            if (!APSDK.isInitialized()) {
                listener.onAPAdRewardVideoLoadFail(this, new APAdError("sdk not initialised"));
            } else if (slotId == null || slotId.isEmpty()) {
                listener.onAPAdRewardVideoLoadFail(this, new APAdError("no fill"));
            } else {
                loaded = true;
                listener.onAPAdRewardVideoLoadSuccess(this);
            }
        });
    }

    public void presentWithViewContainer(Activity activity) {
        boolean ready = loaded && activity != null;
        loaded = false;
        // No video plays: success, completion and dismiss are reported together, whereas a real
        // rewarded video must play before it completes.
        post(() -> {
            if (!ready) {
                listener.onAPAdRewardVideoPresentFail(this, new APAdError("ad not loaded"));
                return;
            }
            listener.onAPAdRewardVideoPresentSuccess(this);
            listener.onAPAdRewardVideoDidPlayComplete(this);
            listener.onAPAdRewardVideoDismiss(this);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
