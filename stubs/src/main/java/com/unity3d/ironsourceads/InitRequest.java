// Stand-in for the ironSource SDK (an ad service, not available here).
package com.unity3d.ironsourceads;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings passed to IronSourceAds.init.
 */
public class InitRequest {

    private final String appKey;
    private final List<IronSourceAds.AdFormat> legacyAdFormats;

    /**
     * The app key and formats are only stored; IronSourceAds.init here never reads them.
     */
    private InitRequest(Builder builder) {
        this.appKey = builder.appKey;
        this.legacyAdFormats = builder.legacyAdFormats;
    }

    public static class Builder {

        private final String appKey;
        private List<IronSourceAds.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> adFormats) {
            this.legacyAdFormats = new ArrayList<>(adFormats);
            return this;
        }

        public InitRequest build() {
            return new InitRequest(this);
        }
    }
}
