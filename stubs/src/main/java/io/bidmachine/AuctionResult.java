// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

/** The outcome of the auction behind a loaded ad. */
public final class AuctionResult {

    /** The CPM of an ad a request brought without any price floor, e.g. one loaded from a bid. */
    public static final double PRICE_WITHOUT_FLOOR = 1.0;

    private final double price;

    private AuctionResult(double price) {
        this.price = price;
    }

    /** The result for a request: it clears at its highest floor, or at PRICE_WITHOUT_FLOOR. */
    public static AuctionResult forRequest(PriceFloorParams floors) {
        // Uses the highest floor or 1.0, not a real auction's clearing price.
        Double highest = (floors != null) ? floors.highestFloor() : null;
        return new AuctionResult(highest != null ? highest : PRICE_WITHOUT_FLOOR);
    }

    /** CPM. */
    public double getPrice() {
        return price;
    }
}
