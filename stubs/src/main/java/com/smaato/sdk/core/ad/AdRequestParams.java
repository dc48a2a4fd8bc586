// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.core.ad;

/** Extra request settings; here, the id of a bid saved for in-app bidding. */
public final class AdRequestParams {

    public static final class Builder {
        private String ubUniqueId;

        private Builder() {
        }

        public Builder setUBUniqueId(String id) {
            this.ubUniqueId = id;
            return this;
        }

        public AdRequestParams build() {
            return new AdRequestParams(ubUniqueId);
        }
    }

    private final String ubUniqueId;

    private AdRequestParams(String ubUniqueId) {
        this.ubUniqueId = ubUniqueId;
    }

    public static Builder builder() {
        return new Builder();
    }
}
