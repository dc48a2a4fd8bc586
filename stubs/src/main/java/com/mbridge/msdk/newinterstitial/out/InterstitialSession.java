// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.newinterstitial.out;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Load and show logic shared by the two interstitial handlers. Events carry the ids the handler
 * was made with and go to the listener set at the time they fire.
 */
final class InterstitialSession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    InterstitialSession(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    void setListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    /** Fills when the unit id is non-empty and, for a bid, the markup is non-empty. */
    void load(boolean fromBid, String adm) {
        ready = false;
        String unitId = ids.getUnitId();
        main.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                if (listener != null) {
                    listener.onResourceLoadFail(ids, "no fill: empty unit id");
                }
                return;
            }
            if (fromBid && (adm == null || adm.isEmpty())) {
                if (listener != null) {
                    listener.onResourceLoadFail(ids, "no fill: empty bid token for unit " + unitId);
                }
                return;
            }
            if (listener != null) {
                listener.onLoadCampaignSuccess(ids);
            }
            ready = true;
            if (listener != null) {
                listener.onResourceLoadSuccess(ids);
            }
        });
    }

    /** Reports shown, video complete and closed for a loaded ad; otherwise a show failure. */
    void show() {
        if (!ready) {
            main.post(() -> {
                if (listener != null) {
                    listener.onShowFail(ids, "no ad ready to show for unit " + ids.getUnitId());
                }
            });
            return;
        }
        // No full-screen ad is opened. onAdShow, onVideoComplete and onAdClose are posted back to
        // back, so the close follows at once instead of waiting for the user. The close always
        // carries a completed view, and onAdClicked, onEndcardShow and onAdCloseWithNIReward never
        // fire.
        ready = false;
        main.post(() -> {
            if (listener != null) {
                listener.onAdShow(ids);
            }
        });
        main.post(() -> {
            if (listener != null) {
                listener.onVideoComplete(ids);
            }
        });
        main.post(() -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }
}
