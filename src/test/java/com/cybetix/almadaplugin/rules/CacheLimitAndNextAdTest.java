/*
 * Cuts the interstitial unit's waterfall to four lines, caps its cache at two and sets a threshold
 * of 50, then loads through every stage. The next ads request's cached_ads must hold two ads.
 * After the selected ad is shown and closed, the next load must give the highest-priced of those
 * cached ads, matched by network and eCPM.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Comparator;
import java.util.List;

import backend.BackendServer;

public class CacheLimitAndNextAdTest extends BridgeTest
{
    @Test
    public void cachesUpToTheLimitAndShowsTheHighestCachedAdNext() throws Exception
    {
        JsonObject data = data();
        // Meta's bid (15) is selected and Moloco's (14) cached first; of the two waterfall lines,
        // both priced above Moloco (and within the threshold), only the first to load fits under
        // the limit of two. The highest cached ad is then not the first cached.
        Fixtures.keep(data, "interstitial-unit", "facebook:bid", "moloco:bid", "applovin:waterfall", "ironsource:waterfall")
                .get("ironsource:waterfall").addProperty("price", 14.25);
        // A null network sets max_cached_items on interstitial-unit under every network.
        Fixtures.unitConfig(data, "interstitial-unit", null, "max_cached_items", 2);
        Fixtures.unitConfig(data, "interstitial-unit", null, "waterfall_placement_threshold", 50);
        start(data);
        initialise();
        doAdsRequest("interstitial", 0);

        Unity.mark();
        bridge.LoadInterstitial();
        Unity.awaitLog("All Stages Completed for: InterstitialLoadingSequenceManager", SECONDS);
        // A second ads request is made only to read what the plug-in now reports as cached.
        doAdsRequest("interstitial", 0);
        List<BackendServer.Received> requests = received("/ads/");
        JsonArray cached = json(requests.get(requests.size() - 1).body).getAsJsonArray("cached_ads");
        assertEquals(2, cached.size());
        // The list was just checked to hold two ads, so orElseThrow cannot fire.
        JsonObject best = cached.asList().stream().map(JsonElement::getAsJsonObject)
                .max(Comparator.comparingDouble(ad -> ad.get("price").getAsDouble())).orElseThrow();

        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
        JsonObject next = json(loadInterstitial());
        assertEquals(best.get("ad_network_id").getAsString(), next.get("adNetwork").getAsString());
        // Prices are compared with zero tolerance, so the cached price must come through exactly
        // as the ready event's ecpm.
        assertEquals(best.get("price").getAsDouble(), next.get("ecpm").getAsDouble(), 0);
    }
}
