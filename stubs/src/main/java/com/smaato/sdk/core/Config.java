// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

/** Settings given to the SDK at initialisation. */
public final class Config {

    public static final class Builder {
        private boolean httpsOnly;
        private boolean loggingEnabled;
        private LogLevel logLevel;

        private Builder() {
        }

        public Builder setHttpsOnly(boolean httpsOnly) {
            this.httpsOnly = httpsOnly;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            this.logLevel = level;
            return this;
        }

        /**
         * The settings are only held here; nothing in these stubs reads them, while the real SDK
         * applies them.
         */
        public Config build() {
            return new Config(httpsOnly, loggingEnabled, logLevel);
        }
    }

    private final boolean httpsOnly;
    private final boolean loggingEnabled;
    private final LogLevel logLevel;

    private Config(boolean httpsOnly, boolean loggingEnabled, LogLevel logLevel) {
        this.httpsOnly = httpsOnly;
        this.loggingEnabled = loggingEnabled;
        this.logLevel = logLevel;
    }

    public static Builder builder() {
        return new Builder();
    }
}
