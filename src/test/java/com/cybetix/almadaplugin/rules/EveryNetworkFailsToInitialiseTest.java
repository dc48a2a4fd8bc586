/*
 * Leaves nimbus as the only ad network and blanks its publisher key. Initialising must still
 * complete once that network has failed.
 */
package com.cybetix.almadaplugin.rules;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class EveryNetworkFailsToInitialiseTest extends BridgeTest
{
    @Test
    public void completesOnceEveryNetworkHasFailed() throws Exception
    {
        JsonObject data = data();
        // removeIf on asList edits the data's own ad_networks array in place.
        app(data).getAsJsonArray("ad_networks").asList()
                .removeIf(network -> !network.getAsJsonObject().get("ad_network_id").getAsString().equals("nimbus"));
        // Nimbus fails to initialise without a publisher key.
        app(data).getAsJsonArray("ad_networks").get(0).getAsJsonObject().getAsJsonObject("bidding_app_config").addProperty("publisher_key", "");
        start(data);
        initialise();
    }
}
