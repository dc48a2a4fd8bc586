/*
 * Empties the back end's interstitial-unit waterfall so no line can fill. It then checks that the
 * load ends in the failed event and that no interstitial is ready.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertFalse;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class InterstitialNoFillTest extends BridgeTest
{
    @Test
    public void failsToLoadWhenNoLineFills() throws Exception
    {
        JsonObject data = data();
        // An empty array rather than a missing key, so the unit still exists but has no lines.
        data.getAsJsonObject("waterfalls").add("interstitial-unit", new JsonArray());
        start(data);
        initialise();

        doAdsRequest("interstitial", 0);
        Unity.mark();
        bridge.LoadInterstitial();
        Unity.await("SendOnInterstitialAdLoadFailedEvent", SECONDS);
        assertFalse(bridge.IsInterstitialReady());
    }
}
