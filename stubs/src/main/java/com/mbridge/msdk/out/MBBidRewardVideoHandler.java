// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import android.content.Context;

/**
 * A bidding rewarded video for one placement and unit id, loaded from the bid markup.
 */
public class MBBidRewardVideoHandler {
    private final RewardVideoSession session;
    private int muteMode;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        this.session = new RewardVideoSession(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        session.setListener(listener);
    }

    /** 1 plays the video muted, 2 with sound. */
    public void playVideoMute(int mute) {
        // Stored but never read, so it does not mute playback as Mintegral's handler does.
        this.muteMode = mute;
    }

    public void loadFromBid(String adm) {
        session.load(true, adm);
    }

    public void showFromBid() {
        session.show();
    }
}
