// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.roibooster.sdk.core.others.APAdError;
import com.roibooster.sdk.core.utils.APSDKListener;

/**
 * Entry point of the SDK. Keeps the application context the ads are made with. The consent flag
 * is kept; the stand-in serves the same ads either way.
 */
public final class APSDK {

    public static final String SDK_VERSION = "1.0.0";

    private static Context appContext;
    private static boolean allowPersonalAdvertising;

    private APSDK() {
    }

    public static void setAllowPersonalAdvertising(boolean allow) {
        allowPersonalAdvertising = allow;
    }

    public static void init(Context context, String mediation, APSDKListener listener) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (appContext == null) {
                listener.onSDKInitializeFail(new APAdError("context is null"));
            } else {
                listener.onSDKInitializeSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * The application context given to init, or null before init.
     */
    public static Context getContext() {
        return appContext;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
