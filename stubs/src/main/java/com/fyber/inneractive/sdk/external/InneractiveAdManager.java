// Stand-in for the Digital Turbine (Fyber) Marketplace SDK (an ad service, not available here).
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK-wide setup: initialisation and consent. */
public final class InneractiveAdManager {

    private static final String VERSION = "8.3.0-standin";

    private static Context appContext;
    private static String appId;
    private static String gdprConsentString;
    private static boolean gdprConsent;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String id, OnFyberMarketplaceInitializedListener listener) {
        appContext = context;
        appId = id;
        // This stub always reports success, with no network setup, and the consent values are only
        // stored; the real SDK can report a failed initialisation.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY));
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static String getVersion() {
        return VERSION;
    }
}
