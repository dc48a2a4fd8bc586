/*
 * With the load time-out forced to fire at once and a waterfall of one network, the load is logged
 * as timed out. The network's late answer still gives a ready event and leaves an interstitial
 * ready.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class TimeoutImmediatelyTest extends BridgeTest
{
    @Test
    public void theLoadTimesOutAtOnceAndItsAdComesLate() throws Exception
    {
        start(onlyNetwork(data(), "applovin"));
        bridge.SetTimeoutImmediately(true);
        initialise();
        doAdsRequest("interstitial", 0);

        Unity.mark();
        bridge.LoadInterstitial();
        Unity.awaitLog("Ad failed to load for applovin isTimeOut: true", SECONDS);
        // The ad that comes after its time-out is still taken in, and becomes the selected ad.
        Unity.await("SendOnInterstitialAdReadyEvent", SECONDS);
        assertTrue(bridge.IsInterstitialReady());
    }
}
