/*
 * Runs NetworkTest for smaato on interstitial and banner, then tests rewarded on its own with a
 * waterfall threshold of 50 on the rewarded unit. Once every loading stage has completed, the
 * ready ad's placement is noted, and showing must open that same placement.
 */
package com.cybetix.almadaplugin.networks;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

/**
 * The rewarded format comes last: within a 50 % threshold, Smaato's waterfall ad (4.25) is cached
 * once its bid (8.25) has loaded, and the bid stays the ad that is shown.
 */
public class SmaatoTest extends NetworkTest
{
    public SmaatoTest()
    {
        super("smaato", "interstitial", "banner");
    }

    @Override
    protected JsonObject networkData() throws IOException
    {
        JsonObject data = data();
        for (JsonElement network : app(data).getAsJsonArray("ad_networks"))
            for (JsonElement unit : network.getAsJsonObject().getAsJsonArray("ad_units"))
                if (unit.getAsJsonObject().get("id").getAsString().equals("rewarded-unit"))
                    unit.getAsJsonObject().addProperty("waterfall_placement_threshold", 50);
        return data;
    }

    @Override
    @Test
    public void loadsAndShowsEachFormat() throws Exception
    {
        // The inherited flow runs first; since the formats leave out rewarded, it never loads a
        // rewarded ad.
        super.loadsAndShowsEachFormat();
        doAdsRequest("rewarded", 0);
        Unity.mark();
        bridge.LoadRewardedVideo();
        // Waiting for every stage to complete means the waterfall stage has run as well, so the ad
        // shown is chosen with both the bid and the waterfall ad loaded.
        Unity.awaitLog("All Stages Completed for: RewardedLoadingSequenceManager", SECONDS);
        String bid = ready(Unity.await("SendOnRewardedAdReadyEvent", SECONDS)).get("placement").getAsString();
        Unity.mark();
        bridge.ShowRewardedVideo();
        assertEquals(bid, ready(Unity.await("SendOnRewardedAdOpenedEvent", SECONDS)).get("placement").getAsString());
        Unity.await("SendOnRewardedAdRewardedEvent", SECONDS);
        Unity.await("SendOnRewardedAdClosedEvent", SECONDS);
    }
}
