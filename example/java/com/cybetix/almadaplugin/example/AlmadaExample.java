/*
 * Plays one game session through the bridge under Robolectric. It starts BackendServer on a JSON
 * data file and publishes the address that start returns as the almada.backend system property. It
 * then sets the user's country, ids and consent, initialises, requests, loads and shows an
 * interstitial and then a rewarded ad, and loads, hides, redisplays and destroys a banner. Each
 * awaited Unity event has a 60-second deadline, and the next step starts only after it arrives. At
 * the end it polls the server's received requests until three delivery reports have arrived or the
 * deadline passes, then stops the server.
 */
package com.cybetix.almadaplugin.example;

import android.app.Activity;

import com.cybetix.almadaplugin.AlmadaAndroidBridge;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import backend.BackendServer;

/**
 * Does Unity's part, as a game would, against the back end's stand-in: init, then an interstitial,
 * a rewarded ad and a banner. Run it with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class AlmadaExample
{
    private static final int DEADLINE_SECONDS = 60;

    @Test
    public void playsTheGame() throws Exception
    {
        BackendServer backend = new BackendServer(Path.of("stubs/backend/backend-data.json"));
        // Set before the bridge is fetched or initialised, so any read of almada.backend made by
        // them sees the address that start returned.
        System.setProperty("almada.backend", backend.start());
        Unity.listen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlmadaAndroidBridge bridge = AlmadaAndroidBridge.GetInstance();

        // Country, ids, consent and the impression listener are all set before InitialiseSDK is
        // called.
        bridge.SetCountryCode("GB");
        bridge.SetUserId("player-1");
        bridge.SetSessionId("session-1");
        bridge.SetAppInstallId("install-1");
        bridge.SetConsent(true);
        bridge.SetImpressionDataListener(json -> System.out.println("Impression data: " + json));
        // Marked just before the call whose completion event is awaited next.
        Unity.mark();
        bridge.InitialiseSDK(activity, "almada-example-app", false);
        Unity.await("SendOnSdkInitializationCompletedEvent", DEADLINE_SECONDS);

        // The second argument is the competitor bid floor; AdsRequestTest shows it sent as
        // ext.km.competitor_bid_floor.
        bridge.DoAdsRequest("interstitial", 0.5);
        // Load takes the load call together with its ready and failed event names, so either
        // outcome ends the wait.
        Unity.load(bridge::LoadInterstitial, "SendOnInterstitialAdReadyEvent", "SendOnInterstitialAdLoadFailedEvent", DEADLINE_SECONDS);
        bridge.ShowInterstitial();
        Unity.await("SendOnInterstitialAdOpenedEvent", DEADLINE_SECONDS);
        Unity.await("SendOnInterstitialAdClosedEvent", DEADLINE_SECONDS);

        bridge.DoAdsRequest("rewarded", 0.5);
        Unity.load(bridge::LoadRewardedVideo, "SendOnRewardedAdReadyEvent", "SendOnRewardedAdLoadFailedEvent", DEADLINE_SECONDS);
        bridge.ShowRewardedVideo();
        Unity.await("SendOnRewardedAdOpenedEvent", DEADLINE_SECONDS);
        Unity.await("SendOnRewardedAdRewardedEvent", DEADLINE_SECONDS);
        Unity.await("SendOnRewardedAdClosedEvent", DEADLINE_SECONDS);

        // Marked again before the banner load, as before initialisation.
        Unity.mark();
        bridge.LoadBanner();
        Unity.await("SendOnBannerAdReadyEvent", DEADLINE_SECONDS);
        Unity.await("SendOnBannerAdShowSucceededEvent", DEADLINE_SECONDS);
        bridge.HideBanner();
        bridge.DisplayBanner();
        bridge.DestroyBanner();

        // Each shown ad's waterfall report, then its delivery report, reach the back end.
        long deadline = System.currentTimeMillis() + DEADLINE_SECONDS * 1000L;
        // Three delivery reports means one for each shown ad: the interstitial, the rewarded ad
        // and the banner. The loop rechecks once a second until 60 * 1000 = 60000 ms have passed.
        while (backend.received().stream().filter(r -> r.path.endsWith("/delivery-report/")).count() < 3 && System.currentTimeMillis() < deadline)
            Unity.idle(1000);
        // Reached whether or not all three reports arrived, because the loop also ends at the
        // deadline.
        backend.stop();
    }
}
