/*
 * Checks that a second DoAdsRequest for a unit, made while the first is still unanswered, is
 * refused with a log, so the back end sees only one request. Once the answer has been taken in, a
 * new request does go out.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class OneAdsRequestPerUnitTest extends BridgeTest
{
    @Test
    public void asksOnceForAUnitUntilItsAnswerCame() throws Exception
    {
        start();
        initialise();

        Unity.mark();
        bridge.DoAdsRequest("interstitial", 0);
        bridge.DoAdsRequest("interstitial", 0);
        Unity.awaitLog("Ads request for id interstitial-unit Is already in progress", SECONDS);
        Unity.awaitLog("adResponse success: interstitial-unit", SECONDS);
        assertEquals(1, interstitialRequests());

        doAdsRequest("interstitial", 0);
        assertEquals(2, interstitialRequests());
    }

    private int interstitialRequests()
    {
        return Fixtures.adsRequestsFor("interstitial-unit", received("/ads/")).size();
    }
}
