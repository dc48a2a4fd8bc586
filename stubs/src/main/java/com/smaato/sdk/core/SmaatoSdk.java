// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/** SDK-wide setup: initialisation with a publisher id. */
public final class SmaatoSdk {

    private static final String VERSION = "22.7.0-standin";

    /** Receives the outcome of {@link #init}. */
    public interface SmaatoSdkInitialisationListener {
        void onInitialisationSuccess();

        void onInitialisationFailure(String message);
    }

    private static Application application;
    private static Config config;
    private static String publisherId;
    private static boolean gpsEnabled;

    private SmaatoSdk() {
    }

    public static void init(Application app, Config cfg, String pubId, SmaatoSdkInitialisationListener listener) {
        application = app;
        config = cfg;
        publisherId = pubId;
        // Success is always reported on the main thread and the failure callback never fires,
        // unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(listener::onInitialisationSuccess);
    }

    public static void setGPSEnabled(boolean enabled) {
        gpsEnabled = enabled;
    }

    public static String getVersion() {
        return VERSION;
    }
}
