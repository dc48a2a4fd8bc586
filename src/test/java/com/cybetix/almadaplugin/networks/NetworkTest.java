/*
 * Base for the per-network tests: a subclass names one network id and, if it chooses, the formats
 * to test. The test trims the back end's data to that network and initialises. It then runs each
 * chosen format in the fixed order interstitial, rewarded, banner: an ads request (not for
 * banner), a load, a check through ready that the ad came from this network, the show and its
 * events, and finally the shown hook. Subclasses change the data through networkData, add checks
 * to ready, or add steps after a format in shown.
 */
package com.cybetix.almadaplugin.networks;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

/** A waterfall of one network alone: each format its adapter has loads from it and shows, through the bridge. */
public abstract class NetworkTest extends BridgeTest
{
    private final String network;
    private final List<String> formats;

    protected NetworkTest(String network, String... formats)
    {
        this.network = network;
        // With no formats given, all three are tested; List.of makes the list unmodifiable.
        this.formats = List.of(formats.length > 0 ? formats : new String[] {"interstitial", "rewarded", "banner"});
    }

    /** The back end's data before the other networks' lines go. */
    protected JsonObject networkData() throws IOException
    {
        return data();
    }

    /** Checks that the ready event's ad came from this network; returns its ad info. */
    protected JsonObject ready(String payload)
    {
        JsonObject info = json(payload);
        assertEquals(network, info.get("adNetwork").getAsString());
        return info;
    }

    /** Runs after each format's flow; a network's test adds its own steps here. */
    protected void shown(String format)
    {
    }

    /** Loads the banner again: the content view then holds the new banner alone. */
    protected void reloadBanner()
    {
        // Unity.load runs the bridge call and is given a success event and a failure event. Its
        // result goes to ready, so the new banner must also come from this network.
        ready(Unity.load(bridge::LoadBanner, "SendOnBannerAdReadyEvent", "SendOnBannerAdLoadFailedEvent", SECONDS));
        ready(Unity.await("SendOnBannerAdShowSucceededEvent", SECONDS));
        // Exactly one child: the earlier banner must be gone once the new one is shown.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void loadsAndShowsEachFormat() throws Exception
    {
        // networkData runs first, so a subclass's edits are made before the data is narrowed to
        // this network.
        start(onlyNetwork(networkData(), network));
        initialise();
        if (formats.contains("interstitial"))
        {
            doAdsRequest("interstitial", 0);
            ready(loadInterstitial());
            Unity.mark();
            bridge.ShowInterstitial();
            Unity.await("SendOnInterstitialAdOpenedEvent", SECONDS);
            Unity.await("SendOnInterstitialAdClosedEvent", SECONDS);
            shown("interstitial");
        }
        if (formats.contains("rewarded"))
        {
            doAdsRequest("rewarded", 0);
            ready(loadRewarded());
            Unity.mark();
            bridge.ShowRewardedVideo();
            Unity.await("SendOnRewardedAdOpenedEvent", SECONDS);
            Unity.await("SendOnRewardedAdRewardedEvent", SECONDS);
            Unity.await("SendOnRewardedAdClosedEvent", SECONDS);
            shown("rewarded");
        }
        if (formats.contains("banner"))
        {
            // Unlike the other two formats, the banner is loaded here with no doAdsRequest before
            // it.
            ready(Unity.load(bridge::LoadBanner, "SendOnBannerAdReadyEvent", "SendOnBannerAdLoadFailedEvent", SECONDS));
            ready(Unity.await("SendOnBannerAdShowSucceededEvent", SECONDS));
            shown("banner");
        }
    }
}
