/*
 * Sets the game's data through the bridge: country, user, session, install id, versions and
 * consent. It also sets a carrier name and a stored TC string, then checks where each value lands
 * in the init and ads request bodies. A first init with an unknown app id fails, which shows the
 * default environment's host in the path. A second init, after switching to DEBUG_LIVE, succeeds
 * against the live host, and its request bodies are read.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RequestDataTest extends BridgeTest
{
    @Test
    public void theGamesDataReachTheRequestsAndTheEnvironmentPicksTheHost() throws Exception
    {
        start();
        // The operator name is mixed case here, and the ads request carries it lower-cased as
        // device.carrier.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Free Mobile");
        // Stored under the IABTCF_TCString key of the default shared preferences; it comes out as
        // user.consent in the ads request.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "TC-STRING").commit();
        // The two-letter "gb" is sent as the three-letter "GBR", both in the init body and in the
        // ads request's geo.
        bridge.SetCountryCode("gb");
        bridge.SetUserId("user-7");
        bridge.SetSessionId("session-7");
        bridge.SetAppInstallId("install-7");
        bridge.SetAppVersion("2.3.4");
        bridge.SetUnitySDKVersion("6000.0.1");
        bridge.SetConsent(true);

        Unity.mark();
        bridge.InitialiseSDK(activity, "no-such-app", false);
        Unity.await("SendOnSdkInitialisationFailedEvent", SECONDS);
        // The first recorded init is the failed one; the second, read below, is the one made after
        // the environment switch.
        assertTrue(received("/init").get(0).path.startsWith("/bid-uat.example/ads/config/app/no-such-app/"));

        bridge.SetEnvironmentType("DEBUG_LIVE");
        initialise();
        assertTrue(received("/init").get(1).path.startsWith("/bid-live.example/ads/config/app/" + APP_ID + "/"));
        JsonObject user = at(json(received("/init").get(1).body), "user").getAsJsonObject();
        assertEquals("GBR", user.get("country").getAsString());
        assertEquals("install-7", user.get("app_install_id").getAsString());
        assertEquals("session-7", user.get("app_session_id").getAsString());
        assertEquals("6000.0.1", user.get("sdk_ver").getAsString());

        doAdsRequest("interstitial", 0);
        JsonObject request = json(received("/ads/").get(received("/ads/").size() - 1).body);
        assertEquals("2.3.4", at(request, "app", "ver").getAsString());
        assertEquals("user-7", at(request, "user", "id").getAsString());
        assertEquals("GBR", at(request, "user", "geo", "country").getAsString());
        assertEquals("session-7", at(request, "user", "ext", "session_id").getAsString());
        assertEquals("install-7", at(request, "user", "ext", "app_install_id").getAsString());
        assertEquals("TC-STRING", at(request, "user", "consent").getAsString());
        // SetConsent(true) shows up as gdpr 1 in the ads request's user ext.
        assertEquals(1, at(request, "user", "ext", "gdpr").getAsInt());
        assertEquals("free mobile", at(request, "device", "carrier").getAsString());
    }
}
