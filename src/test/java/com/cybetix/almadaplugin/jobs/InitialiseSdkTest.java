/*
 * Checks init against the back end. An unknown app id fails with the failed event but still sends
 * the SIM's country as a three-letter code. A second init with APP_ID then succeeds. A third only
 * logs Already Initialised, with no new /init request.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class InitialiseSdkTest extends BridgeTest
{
    @Test
    public void failsForAnUnknownAppThenInitialisesOnce() throws Exception
    {
        start();
        // The country comes from the SIM once the plug-in has the activity to look it up with.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The SIM's fr is expected to arrive as FRA in the init body.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        Unity.mark();
        bridge.InitialiseSDK(activity, "no-such-app", false);
        Unity.await("SendOnSdkInitialisationFailedEvent", SECONDS);
        assertEquals("FRA", at(json(received("/init").get(0).body), "user", "country").getAsString());

        initialise();
        // The failed init does not count as initialised, so this init sends a second request.
        assertEquals(2, received("/init").size());

        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        Unity.awaitLog("Already Initialised", SECONDS);
        // Still two: the repeated init stops before sending any request.
        assertEquals(2, received("/init").size());
    }
}
