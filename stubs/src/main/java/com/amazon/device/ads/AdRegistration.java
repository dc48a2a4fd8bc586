// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** SDK-wide setup: the app key and the settings that go with every bid request. */
public final class AdRegistration {

    private static final String VERSION = "aps-android-9.10.0-standin";

    private static AdRegistration instance;
    private static boolean testing;
    private static boolean geoLocation;
    private static boolean logging;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static final Map<String, String> customAttributes = new HashMap<>();

    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context;
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !Objects.equals(appKey, instance.appKey)) {
            instance = new AdRegistration(appKey, context);
        }
        return instance;
    }

    /**
     * The flag is only stored and nothing here reads it, whereas in the real SDK testing mode
     * makes its servers return test bids.
     */
    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocation = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void addCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    public static String getVersion() {
        return VERSION;
    }
}
