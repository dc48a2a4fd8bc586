// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.init;

/**
 * Settings handed to PAGSdk.init: the app id and the GDPR consent flag.
 */
public class PAGConfig {
    private static int gdprConsent = -1;

    private final String appId;
    private final boolean debugLog;
    private final int configGdprConsent;

    private PAGConfig(String appId, boolean debugLog, int configGdprConsent) {
        this.appId = appId;
        this.debugLog = debugLog;
        this.configGdprConsent = configGdprConsent;
    }

    /** Changes the consent flag for the whole SDK (1 = consented, 0 = not). */
    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
    }

    int getConfigGDPRConsent() {
        return configGdprConsent;
    }

    public static class Builder {
        private String appId;
        private boolean debugLog;
        private int gdprConsent = -1;

        public Builder() {
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The debug flag is only stored; Pangle prints its debug logs when it is set.
         */
        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            this.gdprConsent = consent;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId, debugLog, gdprConsent);
        }
    }
}
