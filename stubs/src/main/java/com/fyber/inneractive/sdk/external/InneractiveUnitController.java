// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** Base of the controllers that present a spot's ad. */
public abstract class InneractiveUnitController {

    /** Why an ad could not be displayed. */
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }

        @Override
        public String toString() {
            return getMessage();
        }
    }

    private InneractiveAdSpot adSpot;

    void setAdSpot(InneractiveAdSpot spot) {
        this.adSpot = spot;
    }

    InneractiveAdSpot getAdSpot() {
        return adSpot;
    }
}
