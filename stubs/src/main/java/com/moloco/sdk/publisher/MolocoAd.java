// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/** An ad as its listeners see it. */
public interface MolocoAd {
    String getAdUnitId();
}
