// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Options for a full-screen ad; the project uses the defaults. */
public class AdConfig {

    public AdConfig() {
    }
}
