// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry point: settings, start-up and bid tokens. */
public final class BidMachine {

    private static boolean loggingEnabled;
    private static boolean testMode;
    private static Publisher publisher;
    private static String sourceId;
    private static boolean subjectToGDPR;
    private static boolean hasConsent;
    private static String consentString;

    private BidMachine() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setPublisher(Publisher value) {
        publisher = value;
    }

    /** Starts the SDK for a seller source and reports it ready on the main thread. */
    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        BidMachine.sourceId = sourceId;
        // Calls back at once, with no start-up work, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public static void setSubjectToGDPR(boolean subject) {
        subjectToGDPR = subject;
    }

    public static void setConsentConfig(boolean consent, String consentValue) {
        hasConsent = consent;
        consentString = consentValue;
    }

    /** A bid token for one format, made from the source, the format and the GDPR settings. */
    public static String getBidToken(Context context, AdsFormat format) {
        // A readable string here; the real SDK returns an opaque token.
        String gdpr = subjectToGDPR ? (hasConsent ? "1" : "0") + ":" + consentString : "none";
        return "bidmachine:" + sourceId + ":" + format.name() + ":gdpr=" + gdpr;
    }
}
