/*
 * A front refuses the waterfall reports with 400, so the delivery report of a shown interstitial
 * must be cached and not sent. Once the front lets the reports through, the waterfall report is
 * retried and the delivery report follows it. Both must carry the ready event's ads request id.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

public class DeliveryReportHeldTest extends BridgeTest
{
    @Test
    public void holdsTheDeliveryReportUntilTheWaterfallReportSucceeded() throws Exception
    {
        start(onlyNetwork(data(), "facebook"));
        AtomicBoolean refuseWaterfallReports = new AtomicBoolean(true);
        // The flag is read on every request, so clearing it later lets the retries through without
        // a new front.
        Fixtures.front(path -> path.endsWith("/waterfall-report/") && refuseWaterfallReports.get() ? 400 : 0);
        initialise();
        doAdsRequest("interstitial", 0);
        JsonObject ready = json(loadInterstitial());

        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
        Unity.awaitLog("Delivery report cached for: facebook", SECONDS);
        // Idles a further 1000 after the cache log, giving any delivery report time to arrive
        // before the list is checked for emptiness.
        Unity.idle(1000);
        assertTrue(received("/delivery-report/").isEmpty());

        // The waterfall report is retried 5 and 15 s after it first failed.
        refuseWaterfallReports.set(false);
        BackendServer.Received delivery = awaitReceived("/delivery-report/", 1).get(0);
        List<BackendServer.Received> all = backend.received();
        // This is the first waterfall report the back end saw: the refused ones were answered by
        // the front and never reached it.
        BackendServer.Received waterfall = received("/waterfall-report/").get(0);
        assertTrue(all.indexOf(waterfall) < all.indexOf(delivery));
        assertEquals(ready.get("adsRequestId"), json(waterfall.body).get("ads_request_id"));
        assertEquals(ready.get("adsRequestId"), json(delivery.body).get("ads_request_id"));
    }
}
