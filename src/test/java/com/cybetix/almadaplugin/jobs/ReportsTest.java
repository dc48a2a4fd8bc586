/*
 * Follows one interstitial from load to close and checks the two reports the plug-in sends. The
 * waterfall report must reach the back end before the delivery report, and both must carry the
 * ready event's ads request id. The delivery report's first entry must read "delivered" for the
 * ready ad's waterfall item.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;

public class ReportsTest extends BridgeTest
{
    @Test
    public void aShownAdsWaterfallReportThenItsDeliveryReportReachTheBackEnd() throws Exception
    {
        start();
        initialise();
        doAdsRequest("interstitial", 0);
        JsonObject ready = json(loadInterstitial());
        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
        // Waits for the delivery report, the later of the two, so both are in the back end's list
        // before their order is checked.
        awaitReceived("/delivery-report/", 1);

        List<BackendServer.Received> all = backend.received();
        BackendServer.Received waterfall = received("/waterfall-report/").get(0);
        BackendServer.Received delivery = received("/delivery-report/").get(0);
        // Order is judged by position in the back end's list of everything it received.
        assertTrue(all.indexOf(waterfall) < all.indexOf(delivery));
        assertEquals(ready.get("adsRequestId"), json(waterfall.body).get("ads_request_id"));
        assertEquals(ready.get("adsRequestId"), json(delivery.body).get("ads_request_id"));
        JsonObject delivered = json(delivery.body).getAsJsonArray("report").get(0).getAsJsonObject();
        assertEquals("delivered", delivered.get("result").getAsString());
        assertEquals(ready.get("waterfallItemId"), delivered.get("waterfall_item_id"));
    }
}
