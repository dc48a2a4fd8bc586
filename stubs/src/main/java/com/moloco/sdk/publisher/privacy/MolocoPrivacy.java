// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher.privacy;

/** Holds the privacy settings last given to the SDK. */
public final class MolocoPrivacy {

    /** Consent, age restriction and do-not-sell; each may be left unset (null). */
    public static final class PrivacySettings {

        private final Boolean isUserConsent;
        private final Boolean isAgeRestrictedUser;
        private final Boolean isDoNotSell;

        public PrivacySettings(Boolean isUserConsent, Boolean isAgeRestrictedUser, Boolean isDoNotSell) {
            this.isUserConsent = isUserConsent;
            this.isAgeRestrictedUser = isAgeRestrictedUser;
            this.isDoNotSell = isDoNotSell;
        }
    }

    private static PrivacySettings privacySettings;

    private MolocoPrivacy() {
    }

    public static void setPrivacy(PrivacySettings settings) {
        privacySettings = settings;
    }
}
