/*
 * Checks that the plug-in's own log lines reach the Unity side: initialising with an app id must
 * log a line naming that id within the time limit.
 */
package com.cybetix.almadaplugin.jobs;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

public class LogsTest extends BridgeTest
{
    @Test
    public void sendsThePlugInsLogToUnity() throws Exception
    {
        start();
        Unity.mark();
        bridge.InitialiseSDK(activity, "log-app", false);
        Unity.awaitLog("Initialisation called with ID: log-app", SECONDS);
    }
}
