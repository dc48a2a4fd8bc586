// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A bidding native ad for the placement and unit id in its properties. bidLoad fills when the
 * unit id and the markup are non-empty, with one Campaign; registerView with that campaign then
 * reports the impression.
 */
public class MBBidNativeHandler {
    private static final String PROPERTY_PLACEMENT_ID = "placement_id";
    private static final String PROPERTY_UNIT_ID = "unit_id";
    /** Template id reported with loaded campaigns (no template). */
    private static final int TEMPLATE_NONE = 0;
    /** Ad source type reported with an impression. */
    private static final int AD_SOURCE_TYPE = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private NativeListener.NativeAdListener listener;
    private Campaign campaign;
    private boolean impressed;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        Object unit = properties != null ? properties.get(PROPERTY_UNIT_ID) : null;
        this.unitId = unit != null ? unit.toString() : null;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(PROPERTY_PLACEMENT_ID, placementId);
        properties.put(PROPERTY_UNIT_ID, unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String adm) {
        campaign = null;
        impressed = false;
        main.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadError("no fill: empty unit id");
                }
                return;
            }
            if (adm == null || adm.isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadError("no fill: empty bid token for unit " + unitId);
                }
                return;
            }
            // A filled bid always yields exactly one Campaign, and that Campaign holds only the
            // unit id, with none of the ad content a Mintegral campaign carries. The markup is
            // checked only for being non-empty, never parsed.
            campaign = new Campaign(unitId);
            if (listener != null) {
                listener.onAdLoaded(Collections.singletonList(campaign), TEMPLATE_NONE);
            }
        });
    }

    /** Ties the campaign's rendered view to this handler; the first time, reports the impression. */
    public void registerView(View view, Campaign registered) {
        // Only the very Campaign object from the latest bidLoad counts. After bidRelease or a new
        // bidLoad, registering the old one reports nothing.
        if (view == null || registered == null || registered != campaign || impressed) {
            return;
        }
        impressed = true;
        main.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(AD_SOURCE_TYPE);
            }
        });
    }

    /** Frees the loaded campaign. */
    public void bidRelease() {
        campaign = null;
    }
}
