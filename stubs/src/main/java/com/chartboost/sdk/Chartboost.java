// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.GDPR;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Chartboost
{
    private static final String SDK_VERSION = "1.0.0-stand-in";
    private static final String TAG = "Chartboost";

    private static LoggingLevel loggingLevel;
    private static GDPR gdpr;
    private static String appId;

    private Chartboost()
    {
    }

    public static void addDataUseConsent(Context context, GDPR consent)
    {
        gdpr = consent;
    }

    public static void setLoggingLevel(LoggingLevel level)
    {
        loggingLevel = level;
    }

    /** Starts the SDK: it starts for any non-empty app id, and fails with INVALID_CREDENTIALS otherwise. */
    public static void startWithAppId(Context context, final String appId, final String appSignature, final StartCallback callback)
    {
        // The signature and context are ignored, so any non-empty app id starts, unlike
        // Chartboost, which checks the id and signature with its servers.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            boolean valid = appId != null && !appId.isEmpty();
            if (valid) Chartboost.appId = appId;
            if (loggingLevel == LoggingLevel.ALL)
            {
                Log.d(TAG, (valid ? "Started with app id " : "Cannot start with app id ") + appId);
            }
            if (callback != null) callback.onStartCompleted(valid ? null : new StartError(StartError.Code.INVALID_CREDENTIALS));
        });
    }

    /** Token for a bid request, made from the app id the SDK started with and the consent given; null before start. */
    public static String getBidderToken()
    {
        if (appId == null) return null;
        String consent = gdpr == null ? "" : gdpr.getConsent();
        String token = "{\"app_id\":\"" + appId + "\",\"gdpr\":\"" + consent + "\"}";
        return Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }

    public static String getSDKVersion()
    {
        // This stub returns a fixed string, not the version of an SDK.
        return SDK_VERSION;
    }
}
