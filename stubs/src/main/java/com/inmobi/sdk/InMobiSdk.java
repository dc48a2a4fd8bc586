// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** SDK entry point: start-up, consent and the bidding token. */
public final class InMobiSdk {

    private static final String VERSION = "10.7.0";

    private static String accountId;
    private static JSONObject consent;

    private InMobiSdk() {
    }

    /** Starts the SDK for an account and reports success on the main thread. */
    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consent = consentObject;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // Always reports success, whatever the account id.
                listener.onInitializationComplete(null);
            }
        });
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    /**
     * The bidding token, made from the account the SDK was started with and whether consent was
     * given. Null until init has been called.
     */
    public static String getToken() {
        if (accountId == null) {
            return null;
        }
        String gdpr = (consent != null) ? consent.optString("gdpr", "0") : "0";
        // The SDK's token is an opaque bid string; this one only echoes the account id and gdpr
        // flag.
        return "inmobi:" + accountId + ":gdpr=" + gdpr;
    }

    public static String getVersion() {
        return VERSION;
    }
}
