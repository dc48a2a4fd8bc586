// Stand-in for the ironSource SDK (an ad service, not available here).
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialises the SDK; initialisation always succeeds.
 */
public class IronSourceAds {

    private IronSourceAds() {
    }

    public static void init(Context context, InitRequest request, final InitListener listener) {
        // Success is always reported, with the context and request unread, so onInitFailed never
        // fires here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    public enum AdFormat {
        INTERSTITIAL,
        REWARDED,
        BANNER
    }
}
