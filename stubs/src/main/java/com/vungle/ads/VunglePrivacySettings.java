// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** The user's GDPR choice, as the app last set it. */
public final class VunglePrivacySettings {

    private static Boolean gdprConsent;
    private static String gdprMessageVersion;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = messageVersion;
    }

    /** "opted_in", "opted_out" or "unknown", with the consent message version when one was set. */
    static String describeGdpr() {
        if (gdprConsent == null) {
            return "unknown";
        }
        return (gdprConsent ? "opted_in" : "opted_out") + "@" + gdprMessageVersion;
    }
}
