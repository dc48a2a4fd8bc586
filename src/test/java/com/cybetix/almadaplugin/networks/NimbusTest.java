/*
 * Runs NetworkTest for nimbus, with each of its ad units' managed placements cut down to the
 * google_ad_mob entry. Every ready payload must then also report "admob" as the managed network.
 */
package com.cybetix.almadaplugin.networks;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Nimbus' requests carry only the AdMob partner: its ads win as AdMob's ("admob", the network
 * AdMobRenderer registers for) and render through AdMobRenderer.
 */
public class NimbusTest extends NetworkTest
{
    public NimbusTest()
    {
        super("nimbus");
    }

    @Override
    protected JsonObject networkData() throws IOException
    {
        JsonObject data = data();
        // Only nimbus's units are edited. removeIf works on the JsonArray itself, because Gson's
        // asList returns a live view of the array.
        for (JsonElement network : app(data).getAsJsonArray("ad_networks"))
            if (network.getAsJsonObject().get("ad_network_id").getAsString().equals("nimbus"))
                for (JsonElement unit : network.getAsJsonObject().getAsJsonArray("ad_units"))
                    unit.getAsJsonObject().getAsJsonArray("agg_managed_network_placements").asList()
                            .removeIf(partner -> !partner.getAsJsonObject().get("ad_network_id").getAsString().equals("google_ad_mob"));
        return data;
    }

    @Override
    protected JsonObject ready(String payload)
    {
        JsonObject info = super.ready(payload);
        assertEquals("admob", info.get("managedAdNetworkId").getAsString());
        return info;
    }
}
