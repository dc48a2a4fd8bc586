package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.BackendServer;

public class AdsRequestTest extends BridgeTest
{
    @Test
    public void asksForTheTypesAdUnitsWithTheCompetitorBidFloor() throws Exception
    {
        start();
        initialise();
        doAdsRequest("interstitial", 7.5);

        BackendServer.Received request = received("/ads/").stream()
                .filter(r -> at(json(r.body), "imp").getAsJsonArray().get(0).getAsJsonObject().get("tagid").getAsString().equals("interstitial-unit"))
                .findFirst().orElseThrow();
        assertEquals(7.5, at(json(request.body), "ext", "km", "competitor_bid_floor").getAsDouble(), 0);

        int under = 0;
        for (JsonElement line : data().getAsJsonObject("waterfalls").getAsJsonArray("interstitial-unit"))
            if (line.getAsJsonObject().get("price").getAsDouble() < 7.5)
                under++;
        assertTrue(under > 0);
        for (JsonElement item : json(request.response).getAsJsonArray("waterfall"))
            assertTrue(item.getAsJsonObject().get("price").getAsDouble() >= 7.5);
    }
}
