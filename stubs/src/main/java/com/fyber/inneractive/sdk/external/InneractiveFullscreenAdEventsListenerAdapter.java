// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** Full-screen display events; override the ones of interest. */
public class InneractiveFullscreenAdEventsListenerAdapter {

    public void onAdImpression(InneractiveAdSpot spot) {
    }

    public void onAdClicked(InneractiveAdSpot spot) {
    }

    public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) {
    }

    public void onAdDismissed(InneractiveAdSpot spot) {
    }
}
