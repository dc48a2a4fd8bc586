// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine.rewarded;

import io.bidmachine.PriceFloorParams;

/** What a rewarded load asks for: a placement, and either a bid's payload or price floors. */
public final class RewardedRequest {

    final String placementId;
    /**
     * No load in this stub reads the bid payload; the real SDK loads the bid it carries.
     */
    final String bidPayload;
    final PriceFloorParams priceFloorParams;

    private RewardedRequest(Builder builder) {
        placementId = builder.placementId;
        bidPayload = builder.bidPayload;
        priceFloorParams = builder.priceFloorParams;
    }

    public static final class Builder {

        private String placementId;
        private String bidPayload;
        private PriceFloorParams priceFloorParams;

        public Builder() {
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

        public RewardedRequest build() {
            return new RewardedRequest(this);
        }
    }
}
