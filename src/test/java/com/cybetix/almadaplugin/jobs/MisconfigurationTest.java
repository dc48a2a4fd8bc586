/*
 * Gives the first ad network two ad units of one ad type by copying its first unit under a new id.
 * It then checks that initialising sends the misconfiguration event to Unity.
 */
package com.cybetix.almadaplugin.jobs;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MisconfigurationTest extends BridgeTest
{
    @Test
    public void reportsTwoAdUnitsOfOneType() throws Exception
    {
        JsonObject data = data();
        JsonArray units = app(data).getAsJsonArray("ad_networks").get(0).getAsJsonObject().getAsJsonArray("ad_units");
        JsonObject second = units.get(0).getAsJsonObject().deepCopy();
        // The copy keeps its ad_type, so a first unit of type "banner" gives the id
        // "second-banner-unit".
        second.addProperty("id", "second-" + second.get("ad_type").getAsString() + "-unit");
        units.add(second);
        start(data);

        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        Unity.await("SendOnMisConfigurationDetectedEvent", SECONDS);
    }
}
