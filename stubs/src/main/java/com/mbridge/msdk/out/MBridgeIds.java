// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

/**
 * The ids an ad was created with, passed with every event so a listener can tell ads apart.
 */
public class MBridgeIds {
    /**
     * Kept, but there is no getter for it, unlike Mintegral's getPlacementId.
     */
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
