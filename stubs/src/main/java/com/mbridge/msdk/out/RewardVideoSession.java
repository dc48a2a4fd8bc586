// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

/**
 * Load and show logic shared by the two rewarded handlers. Events carry the ids the handler was
 * made with and go to the listener set at the time they fire.
 */
final class RewardVideoSession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    RewardVideoSession(String placementId, String unitId) {
        this.ids = new MBridgeIds(placementId, unitId);
    }

    void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Fills when the unit id is non-empty and, for a bid, the markup is non-empty. */
    void load(boolean fromBid, String adm) {
        ready = false;
        String unitId = ids.getUnitId();
        main.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                if (listener != null) {
                    listener.onVideoLoadFail(ids, "no fill: empty unit id");
                }
                return;
            }
            if (fromBid && (adm == null || adm.isEmpty())) {
                if (listener != null) {
                    listener.onVideoLoadFail(ids, "no fill: empty bid token for unit " + unitId);
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onLoadSuccess(ids);
            }
            if (listener != null) {
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    /**
     * Reports shown, video complete and closed (with a completed view, which grants the reward)
     * for a loaded ad; otherwise a show failure.
     */
    void show() {
        if (!ready) {
            main.post(() -> {
                if (listener != null) {
                    listener.onShowFail(ids, "no ad ready to show for unit " + ids.getUnitId());
                }
            });
            return;
        }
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
        // The reward is granted on every show, because RewardInfo is always built with a completed
        // view. No video plays and the close follows at once. onVideoAdClicked and onEndcardShow
        // never fire.
        main.post(() -> {
            if (listener != null) {
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }
}
