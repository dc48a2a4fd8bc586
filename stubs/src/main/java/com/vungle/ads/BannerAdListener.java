// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Events of a banner. */
public interface BannerAdListener extends BaseAdListener {
}
