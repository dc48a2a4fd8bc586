/*
 * Checks how a selected bid price shapes what follows. The uplift network is asked with that price
 * raised by percentage_uplift. Of the waterfall ads priced below the ready ad, only those within
 * waterfall_placement_threshold percent are listed as cached on the next ads request. The data is
 * trimmed to one bid line and three waterfall lines, and unit settings are set through Fixtures.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

public class WaterfallThresholdAndUpliftTest extends BridgeTest
{
    @Test
    public void upliftsTheFloorAndCachesOnlyWaterfallAdsWithinTheThreshold() throws Exception
    {
        JsonObject data = data();
        Fixtures.keep(data, "interstitial-unit", "facebook:bid", "applovin:waterfall", "ironsource:waterfall", "nimbus:waterfall");
        // A cap of 10 is set so that the threshold, not the cache size, decides which ads are
        // cached.
        Fixtures.unitConfig(data, "interstitial-unit", null, "max_cached_items", 10);
        Fixtures.unitConfig(data, "interstitial-unit", null, "waterfall_placement_threshold", 20);
        Fixtures.unitConfig(data, "interstitial-unit", "nimbus", "percentage_uplift", 10);
        // A network with no ad units, listed first, is passed over when the threshold is looked up.
        List<JsonElement> networks = app(data).getAsJsonArray("ad_networks").asList();
        JsonObject yso = networks.stream().map(JsonElement::getAsJsonObject)
                .filter(network -> network.get("ad_network_id").getAsString().equals("yso")).findFirst().orElseThrow();
        networks.remove(yso);
        yso.add("ad_units", new JsonArray());
        // Gson's asList is a live view of the JsonArray, so removing and re-inserting at index 0
        // reorders the data itself.
        networks.add(0, yso);
        start(data);
        initialise();
        doAdsRequest("interstitial", 0);

        // Meta's bid (15) is selected first; Nimbus is then asked with that floor raised by 10 %,
        // and its price follows the floor.
        Unity.mark();
        bridge.LoadInterstitial();
        Unity.awaitLog("All Stages Completed for: InterstitialLoadingSequenceManager", SECONDS);
        assertTrue(Unity.sinceMark().stream().anyMatch(m -> m.contains("SendOnInterstitialAdReadyEvent")
                && m.contains("\"adNetwork\":\"nimbus\"") && m.contains("\"ecpm\":\"16.500000\"")));

        // Below the selected 16.5, waterfall ads down to 20 % less (13.2) are cached: AppLovin
        // (14.5) is, ironSource (12.5) is not.
        doAdsRequest("interstitial", 0);
        List<BackendServer.Received> requests = received("/ads/");
        // The last request received is the one doAdsRequest just sent. Each cached ad becomes
        // "network:price", so the assert checks which ads are cached and in what order.
        List<String> cached = json(requests.get(requests.size() - 1).body).getAsJsonArray("cached_ads").asList().stream()
                .map(JsonElement::getAsJsonObject)
                .map(ad -> ad.get("ad_network_id").getAsString() + ":" + ad.get("price").getAsDouble())
                .collect(Collectors.toList());
        assertEquals(List.of("facebook:15.0", "applovin:14.5"), cached);
    }
}
