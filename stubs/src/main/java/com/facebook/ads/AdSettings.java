// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings
{
    private static String[] dataProcessingOptions = new String[0];
    private static boolean debugBuild;
    private static final Set<String> testDevices = new LinkedHashSet<>();

    private AdSettings()
    {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state)
    {
        // The country and state arguments are ignored.
        dataProcessingOptions = options == null ? new String[0] : options.clone();
    }

    public static void setDebugBuild(boolean isDebugBuild)
    {
        debugBuild = isDebugBuild;
    }

    public static synchronized void addTestDevices(Collection<String> deviceIds)
    {
        testDevices.addAll(deviceIds);
    }
}
