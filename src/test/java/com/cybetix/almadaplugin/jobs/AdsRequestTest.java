/*
 * Checks the interstitial unit's ads request. The floor passed to doAdsRequest must be sent as
 * ext.km.competitor_bid_floor. Networks whose bidding configs were emptied must still appear with
 * a single-space placement. The back end's answered waterfall must keep only lines priced at or
 * above the floor.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;

public class AdsRequestTest extends BridgeTest
{
    @Test
    public void asksForTheTypesAdUnitsWithTheCompetitorBidFloor() throws Exception
    {
        // The back end data, edited here before start(data) uses it.
        JsonObject data = data();
        // Meta and Nefta have no bidding placement for the interstitial unit.
        for (JsonElement network : app(data).getAsJsonArray("ad_networks"))
            if (List.of("facebook", "nefta").contains(network.getAsJsonObject().get("ad_network_id").getAsString()))
                network.getAsJsonObject().getAsJsonArray("ad_units").get(0).getAsJsonObject().add("bidding_placements_configs", new JsonArray());
        start(data);
        initialise();
        doAdsRequest("interstitial", 7.5);

        // Several /ads/ requests can arrive; this picks the one whose first imp has tagid
        // interstitial-unit.
        BackendServer.Received request = received("/ads/").stream()
                .filter(r -> at(json(r.body), "imp").getAsJsonArray().get(0).getAsJsonObject().get("tagid").getAsString().equals("interstitial-unit"))
                .findFirst().orElseThrow();
        assertEquals(7.5, at(json(request.body), "ext", "km", "competitor_bid_floor").getAsDouble(), 0);
        // Their configs are still sent, with the single-space placement.
        JsonObject configs = at(json(request.body), "imp").getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("ext").getAsJsonObject("ad_networks_configs");
        assertEquals(" ", at(configs, "facebook").getAsJsonObject().getAsJsonArray("placements").get(0).getAsJsonObject().get("placement_id").getAsString());
        assertEquals(" ", at(configs, "nefta").getAsJsonObject().getAsJsonArray("placements").get(0).getAsJsonObject().get("ad_unit_id").getAsString());

        // Shows the floor had lines to drop: at least one stored line is priced under 7.5, so the
        // check below that all lines are at or above it is not met trivially.
        int under = 0;
        for (JsonElement line : data().getAsJsonObject("waterfalls").getAsJsonArray("interstitial-unit"))
            if (line.getAsJsonObject().get("price").getAsDouble() < 7.5)
                under++;
        assertTrue(under > 0);
        // Reads the recorded response rather than the data file, so this checks what the back end
        // actually returned.
        for (JsonElement item : json(request.response).getAsJsonArray("waterfall"))
            assertTrue(item.getAsJsonObject().get("price").getAsDouble() >= 7.5);
    }
}
