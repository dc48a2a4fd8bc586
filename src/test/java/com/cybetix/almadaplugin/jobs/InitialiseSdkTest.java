package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class InitialiseSdkTest extends BridgeTest
{
    @Test
    public void failsForAnUnknownAppThenInitialisesOnce() throws Exception
    {
        start();
        Unity.mark();
        bridge.InitialiseSDK(activity, "no-such-app", false);
        Unity.await("SendOnSdkInitialisationFailedEvent", SECONDS);

        initialise();
        assertEquals(2, received("/init").size());

        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        Unity.awaitLog("Already Initialised", SECONDS);
        assertEquals(2, received("/init").size());
    }
}
