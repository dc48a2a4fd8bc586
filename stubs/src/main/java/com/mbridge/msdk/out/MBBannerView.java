// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view for one placement and unit id (set by init). A load fills when the unit id is
 * non-empty and, for a bid, the markup is non-empty. If the view sits in a layout by the time
 * onLoadSuccessed returns, the banner then reports onLogImpression, once per load.
 */
public class MBBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private BannerSize bannerSize;
    private MBridgeIds ids = new MBridgeIds(null, null);
    private BannerAdListener listener;
    private int refreshTime;
    private boolean loaded;
    private boolean impressed;
    private boolean paused;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    /** Seconds between automatic refreshes; 0 turns refreshing off. This banner never refreshes. */
    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.bannerSize = size;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        startLoad(false, null);
    }

    public void loadFromBid(String adm) {
        startLoad(true, adm);
    }

    private void startLoad(boolean fromBid, String adm) {
        loaded = false;
        impressed = false;
        MBridgeIds loadIds = ids;
        main.post(() -> {
            if (released) {
                return;
            }
            String unitId = loadIds.getUnitId();
            if (unitId == null || unitId.isEmpty()) {
                if (listener != null) {
                    listener.onLoadFailed(loadIds, "no fill: empty unit id");
                }
                return;
            }
            if (fromBid && (adm == null || adm.isEmpty())) {
                if (listener != null) {
                    listener.onLoadFailed(loadIds, "no fill: empty bid token for unit " + unitId);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onLoadSuccessed(loadIds);
            }
            // Only a view that already has a parent when the load succeeds gets onLogImpression.
            // One added to a layout later never reports it. The paused flag and bannerSize are
            // never read, so pausing and size change nothing.
            if (getParent() != null) {
                main.post(() -> reportImpression(loadIds));
            }
        });
    }

    private void reportImpression(MBridgeIds loadIds) {
        if (released || !loaded || impressed || listener == null) {
            return;
        }
        impressed = true;
        listener.onLogImpression(loadIds);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /** Frees the banner: it reports nothing more and shows no content. */
    public void release() {
        released = true;
        loaded = false;
        removeAllViews();
    }
}
