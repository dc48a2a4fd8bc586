// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** Makes ad spots. */
public final class InneractiveAdSpotManager {

    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {
    }

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }

    public InneractiveAdSpot createSpot() {
        return new InneractiveAdSpot();
    }
}
