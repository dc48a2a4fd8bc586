/*
 * Checks two things about a bid load that has already timed out: it is still reported to the back
 * end as loading and marked late_loaded, and its ad, arriving afterwards, is still the one made
 * ready and shown. The second ads request is made in the same frame as the load. The test then
 * polls the server's record for that request before letting the main looper run.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;

public class LoadTimeOutTest extends BridgeTest
{
    @Test
    public void listsATimedOutLoadAsStillLoadingAndTakesItsLateAd() throws Exception
    {
        JsonObject data = data();
        // A negative time-out makes Meta's load time out at once; its ad comes just after. Meta is
        // the only bid line (its stage ends with the time-out); AppLovin's line keeps the load from
        // ending in no fill, which would ask the back end anew by itself.
        Fixtures.keep(data, "interstitial-unit", "facebook:bid", "applovin:waterfall").get("facebook:bid").addProperty("timeout", -1);
        start(data);
        initialise();
        doAdsRequest("interstitial", 0);
        // Item 0 of the first answer's waterfall supplies the id that every later assert compares
        // against.
        JsonObject meta = json(interstitialRequests().get(0).response).getAsJsonArray("waterfall").get(0).getAsJsonObject();

        // In the same frame (the main looper not run, so Meta's ad not yet taken in), a new ads
        // request lists Meta's load as timed out and still loading.
        Unity.mark();
        bridge.LoadInterstitial();
        bridge.DoAdsRequest("interstitial", 0);
        long deadline = System.currentTimeMillis() + SECONDS * 1000L;
        // Polls with Thread.sleep rather than Unity.idle, so the main looper stays unrun and the
        // late ad cannot be taken in before the request goes out; the deadline is SECONDS from
        // now.
        while (interstitialRequests().size() < 2)
        {
            if (System.currentTimeMillis() > deadline)
                fail("No ads request");
            Thread.sleep(10);
        }
        JsonArray loading = json(interstitialRequests().get(1).body).getAsJsonArray("loading_ads");
        assertEquals(1, loading.size());
        assertEquals(meta.get("id"), loading.get(0).getAsJsonObject().get("id"));
        assertTrue(loading.get(0).getAsJsonObject().get("late_loaded").getAsBoolean());

        // Its late ad is still taken, and is the one shown.
        assertEquals(meta.get("id"), json(Unity.await("SendOnInterstitialAdReadyEvent", SECONDS)).get("waterfallItemId"));
        Unity.mark();
        bridge.ShowInterstitial();
        assertEquals(meta.get("id"), json(Unity.await("SendOnInterstitialAdOpenedEvent", SECONDS)).get("waterfallItemId"));
    }

    /**
     * Lists the ads requests for the interstitial unit, in the order the back end received them,
     * each with the response it was given.
     */
    private List<BackendServer.Received> interstitialRequests()
    {
        return Fixtures.adsRequestsFor("interstitial-unit", received("/ads/"));
    }
}
