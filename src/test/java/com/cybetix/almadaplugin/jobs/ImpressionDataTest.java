/*
 * Checks that the listener set before init receives the shown interstitial's impression JSON. That
 * JSON must carry the ready event's waterfallItemId and name interstitial-unit as adUnit.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImpressionDataTest extends BridgeTest
{
    @Test
    public void handsTheShownAdsImpressionJsonToTheListener() throws Exception
    {
        // Polled with a timeout below, so the test waits for the impression instead of checking
        // too early.
        BlockingQueue<String> impressions = new LinkedBlockingQueue<>();
        start();
        bridge.SetImpressionDataListener(impressions::add);
        initialise();
        doAdsRequest("interstitial", 0);
        JsonObject ready = json(loadInterstitial());

        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdOpenedEvent", SECONDS);
        // poll returns null once SECONDS pass with nothing queued.
        JsonObject impression = json(impressions.poll(SECONDS, TimeUnit.SECONDS));
        assertEquals(ready.get("waterfallItemId"), impression.get("waterfallItemId"));
        assertEquals("interstitial-unit", impression.get("adUnit").getAsString());
    }
}
