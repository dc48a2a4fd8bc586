/*
 * Checks that with SetLoadOnlyWaterfallAds(true) set before init, the loaded interstitial's
 * adUnitName names the waterfall line rather than the better-priced bid.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;

import org.junit.Test;

public class LoadOnlyWaterfallAdsTest extends BridgeTest
{
    @Test
    public void loadsNoBidItems() throws Exception
    {
        start();
        // Set before initialise.
        bridge.SetLoadOnlyWaterfallAds(true);
        initialise();
        doAdsRequest("interstitial", 0);
        // The best line is a bid (Meta); with the flag on, a waterfall line is loaded instead.
        assertEquals("waterfall", json(loadInterstitial()).get("adUnitName").getAsString());
    }
}
