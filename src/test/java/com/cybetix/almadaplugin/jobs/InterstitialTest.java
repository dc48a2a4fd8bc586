/*
 * Runs the interstitial path from start to finish. Nothing is ready after init. After the ads
 * request and load, the ready JSON has adFormat interstitial. Showing the ad raises the opened
 * event and then the closed event.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class InterstitialTest extends BridgeTest
{
    @Test
    public void loadsShowsAndCloses() throws Exception
    {
        start();
        initialise();
        // Init on its own loads no interstitial.
        assertFalse(bridge.IsInterstitialReady());

        doAdsRequest("interstitial", 0);
        String ready = loadInterstitial();
        assertEquals("interstitial", json(ready).get("adFormat").getAsString());
        assertTrue(bridge.IsInterstitialReady());

        // Marked just before the show whose events are awaited.
        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdOpenedEvent", SECONDS);
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
    }
}
