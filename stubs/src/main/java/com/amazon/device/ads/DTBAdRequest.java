// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A bid request for one slot (the first size set). It brings a bid when that slot id is non-empty
 * and fails with a no-fill error otherwise.
 */
public class DTBAdRequest {

    private final DTBAdNetworkInfo adNetworkInfo;
    private final List<DTBAdSize> adSizes = new ArrayList<>();

    public DTBAdRequest(DTBAdNetworkInfo adNetworkInfo) {
        this.adNetworkInfo = adNetworkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        adSizes.clear();
        adSizes.addAll(Arrays.asList(sizes));
    }

    public List<DTBAdSize> getAdSizes() {
        return adSizes;
    }

    /**
     * Nothing is sent and only the first size's slot id decides fill; APS asks its servers for a
     * bid.
     */
    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String slotUUID = adSizes.isEmpty() ? null : adSizes.get(0).getSlotUUID();
            if (slotUUID == null || slotUUID.isEmpty()) {
                callback.onFailure(new AdError(this, "No fill"));
            } else {
                callback.onSuccess(new DTBAdResponse(this, adSizes.get(0)));
            }
        });
    }
}
