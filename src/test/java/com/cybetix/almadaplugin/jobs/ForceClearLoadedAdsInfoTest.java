/*
 * Checks that ForceClearLoadedAdsInfo empties the interstitial cache even when a second ad is
 * ready after one has been shown, and that a later load fills the cache again.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class ForceClearLoadedAdsInfoTest extends BridgeTest
{
    @Test
    public void dropsTheLoadedAdsSoTheNextLoadStartsAfresh() throws Exception
    {
        start();
        initialise();
        doAdsRequest("interstitial", 0);
        loadInterstitial();
        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
        // The next cached ad has taken the shown one's place.
        assertTrue(bridge.IsInterstitialReady());

        // Called while an ad is ready, so the false that follows comes from the clear and not from
        // an empty cache.
        bridge.ForceClearLoadedAdsInfo();
        assertFalse(bridge.IsInterstitialReady());

        loadInterstitial();
        assertTrue(bridge.IsInterstitialReady());
    }
}
