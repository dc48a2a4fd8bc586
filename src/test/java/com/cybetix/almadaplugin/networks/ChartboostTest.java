/*
 * Adds two steps to the shared flow for the chartboost network. After the interstitial, a fresh
 * load is shown twice and must give one close and one failed display. After the banner, the bid
 * banner's view must leave the screen once the waterfall stage's banner is ready.
 */
package com.cybetix.almadaplugin.networks;

import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.cybetix.almadaplugin.testing.Unity;

public class ChartboostTest extends NetworkTest
{
    public ChartboostTest()
    {
        super("chartboost");
    }

    @Override
    protected void shown(String format)
    {
        if (format.equals("interstitial"))
        {
            // Shown twice: Chartboost reports the second show with an error, a failed show.
            doAdsRequest("interstitial", 0);
            ready(loadInterstitial());
            Unity.mark();
            bridge.ShowInterstitial();
            bridge.ShowInterstitial();
            Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
            Unity.await("SendOnInterstitialAdFailedToDisplayEvent", SECONDS);
        }
        if (format.equals("banner"))
        {
            // The waterfall stage's banner replaces the bid one: destroyBanner runs in its loaded
            // callback, with both held, and takes the bid banner off the screen.
            View bid = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            Unity.mark();
            Unity.await("SendOnBannerAdReadyEvent", SECONDS);
            // Idles a further 1000 so the replacement has run before the old view's parent is
            // checked.
            Unity.idle(1000);
            assertNull(bid.getParent());
        }
    }
}
