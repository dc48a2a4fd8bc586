// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import android.content.Context;

/**
 * A waterfall rewarded video for one placement and unit id.
 */
public class MBRewardVideoHandler {
    private final RewardVideoSession session;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.session = new RewardVideoSession(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        session.setListener(listener);
    }

    public void load() {
        session.load(false, null);
    }

    public void show() {
        session.show();
    }
}
