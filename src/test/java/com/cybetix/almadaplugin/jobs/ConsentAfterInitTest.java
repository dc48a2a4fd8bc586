/*
 * Checks that consent given after init is picked up when the ads request is made. A TC string
 * stored in the default preferences after initialise, followed by SetConsent(true), must appear as
 * user.consent with gdpr 1.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ConsentAfterInitTest extends BridgeTest
{
    @Test
    public void consentGivenAfterInitReachesTheAdsRequest() throws Exception
    {
        start();
        initialise();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "TC-STRING").commit();
        bridge.SetConsent(true);

        doAdsRequest("rewarded", 0);
        // The latest /ads/ request is used because earlier ones can predate the consent.
        JsonObject request = json(received("/ads/").get(received("/ads/").size() - 1).body);
        assertEquals("TC-STRING", at(request, "user", "consent").getAsString());
        assertEquals(1, at(request, "user", "ext", "gdpr").getAsInt());
    }
}
