/*
 * Runs a banner through its whole life on the activity's content view. After init it waits for the
 * banner unit's ad response, then loads the banner and checks that the last child of
 * android.R.id.content is visible. Hiding makes the view INVISIBLE and displaying makes it VISIBLE
 * again. Destroying it leaves the view with no parent.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class BannerTest extends BridgeTest
{
    @Test
    public void loadsShowsHidesDisplaysAndDestroys() throws Exception
    {
        start();
        Unity.mark();
        initialise();
        // LoadBanner is called only after this log line for banner-unit has appeared.
        Unity.awaitLog("adResponse success: banner-unit", SECONDS);

        Unity.mark();
        bridge.LoadBanner();
        Unity.await("SendOnBannerAdReadyEvent", SECONDS);
        Unity.await("SendOnBannerAdShowSucceededEvent", SECONDS);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken to be the last child of the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());

        bridge.HideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        bridge.DisplayBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());

        bridge.DestroyBanner();
        assertNull(banner.getParent());
    }
}
