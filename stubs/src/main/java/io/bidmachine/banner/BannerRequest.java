// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.banner;

import io.bidmachine.PriceFloorParams;

/** What a banner load asks for: a size, a placement, and either a bid's payload or price floors. */
public final class BannerRequest {

    final BannerSize size;
    final String placementId;
    /**
     * No load in this stub reads the bid payload or the size; the real SDK loads the bid the
     * payload carries.
     */
    final String bidPayload;
    final PriceFloorParams priceFloorParams;

    private BannerRequest(Builder builder) {
        size = builder.size;
        placementId = builder.placementId;
        bidPayload = builder.bidPayload;
        priceFloorParams = builder.priceFloorParams;
    }

    public static final class Builder {

        private BannerSize size;
        private String placementId;
        private String bidPayload;
        private PriceFloorParams priceFloorParams;

        public Builder() {
        }

        public Builder setSize(BannerSize size) {
            this.size = size;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setBidPayload(String bidPayload) {
            this.bidPayload = bidPayload;
            return this;
        }

        public Builder setPriceFloorParams(PriceFloorParams priceFloorParams) {
            this.priceFloorParams = priceFloorParams;
            return this;
        }

        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
