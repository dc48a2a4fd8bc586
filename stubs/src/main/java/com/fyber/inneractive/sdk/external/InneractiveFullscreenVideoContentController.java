// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

/** Plays a full-screen ad's video; it has no settings of its own here. */
public class InneractiveFullscreenVideoContentController {

    public InneractiveFullscreenVideoContentController() {
    }
}
