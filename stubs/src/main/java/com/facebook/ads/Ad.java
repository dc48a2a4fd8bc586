// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

public interface Ad
{
    /**
     * Only getPlacementId here; Audience Network's Ad also has loadAd and destroy.
     */
    String getPlacementId();
}
