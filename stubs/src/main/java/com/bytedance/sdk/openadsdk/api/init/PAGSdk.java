// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the SDK. init keeps the application context and the config, then reports success
 * on the main thread.
 */
public final class PAGSdk {
    private static final String SDK_VERSION = "standin-1.0";

    private static Context appContext;
    private static PAGConfig config;

    private PAGSdk() {
    }

    public static void init(Context context, PAGConfig pagConfig, PAGInitCallback callback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = pagConfig;
        if (pagConfig != null && pagConfig.getConfigGDPRConsent() != -1) {
            PAGConfig.setGDPRConsent(pagConfig.getConfigGDPRConsent());
        }
        // Init always reports success and never checks the app id; the Pangle SDK calls fail when
        // it cannot start.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** The context the SDK was initialised with, or null before init. Used to build banner views. */
    public static Context getContext() {
        return appContext;
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
