/*
 * In unit test mode, the init, ads and waterfall report requests must each carry x-test-fake
 * "true" and their own x-test-code, set by the matching bridge setter. The delivery report carries
 * neither header. One interstitial is shown through to closing so that all four requests are made.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

import backend.BackendServer;

public class UnitTestModeTest extends BridgeTest
{
    @Test
    public void eachRequestCarriesItsOwnTestHeader() throws Exception
    {
        start();
        bridge.ActivateUnitTestMode();
        bridge.SetAppInitRequestHeader("init-code");
        bridge.SetAdRequestHeader("ads-code");
        bridge.SetWaterfallReportRequestHeader("report-code");
        initialise();
        doAdsRequest("interstitial", 0);
        loadInterstitial();
        Unity.mark();
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
        // The delivery report comes last, so once it is in, every request checked below has
        // arrived.
        awaitReceived("/delivery-report/", 1);

        assertTestCode("init-code", received("/init").get(0));
        assertTestCode("ads-code", received("/ads/").get(0));
        assertTestCode("report-code", received("/waterfall-report/").get(0));
        assertNull(received("/delivery-report/").get(0).headers.get("x-test-fake"));
        assertNull(received("/delivery-report/").get(0).headers.get("x-test-code"));
    }

    /**
     * Both headers are compared as strings, so a missing header reads as null and fails the check.
     */
    private static void assertTestCode(String code, BackendServer.Received request)
    {
        assertEquals("true", request.headers.get("x-test-fake"));
        assertEquals(code, request.headers.get("x-test-code"));
    }
}
