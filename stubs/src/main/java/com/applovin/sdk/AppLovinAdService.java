// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads by zone id: a non-empty zone id fills, an empty one reports no fill.
 */
public class AppLovinAdService {

    /** Error code reported when a zone has no ad to serve. */
    public static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
        // Fill depends only on the zone id being non-empty; AppLovin requests the ad from its
        // servers.
        final boolean fills = zoneId != null && !zoneId.isEmpty();
        final AppLovinAd ad = fills ? new AppLovinAd(zoneId) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fills) {
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }
}
