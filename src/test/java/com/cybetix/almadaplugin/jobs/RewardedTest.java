/*
 * Checks the rewarded format end to end. No video is available right after initialising, but one
 * is once an ads request and a load have run. Showing it then sends opened, rewarded and closed
 * events in that order.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class RewardedTest extends BridgeTest
{
    @Test
    public void loadsShowsRewardsAndCloses() throws Exception
    {
        start();
        initialise();
        assertFalse(bridge.IsRewardedVideoAvailable());

        doAdsRequest("rewarded", 0);
        loadRewarded();
        assertTrue(bridge.IsRewardedVideoAvailable());

        Unity.mark();
        bridge.ShowRewardedVideo();
        Unity.await("SendOnRewardedAdOpenedEvent", SECONDS);
        Unity.await("SendOnRewardedAdRewardedEvent", SECONDS);
        Unity.await("SendOnRewardedAdClosedEvent", SECONDS);
    }
}
