// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** Banner display events; override the ones of interest. */
public class InneractiveAdViewEventsListenerAdapter {

    public void onAdClicked(InneractiveAdSpot spot) {
    }
}
