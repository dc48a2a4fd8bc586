// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/**
 * A waterfall interstitial for one placement and unit id.
 */
public class MBNewInterstitialHandler {
    private final InterstitialSession session;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.session = new InterstitialSession(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        session.setListener(listener);
    }

    public void load() {
        // A waterfall load fills whenever the unit id is non-empty.
        session.load(false, null);
    }

    public void show() {
        session.show();
    }
}
