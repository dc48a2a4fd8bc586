// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

import java.util.ArrayList;
import java.util.List;

/** The price floors (CPM) a request must clear. */
public class PriceFloorParams {

    private final List<Double> floors = new ArrayList<>();

    public PriceFloorParams() {
    }

    public PriceFloorParams addPriceFloor(double price) {
        floors.add(price);
        return this;
    }

    /** The highest floor, or null when none was added. */
    Double highestFloor() {
        Double highest = null;
        for (Double floor : floors) {
            if (highest == null || floor > highest) {
                highest = floor;
            }
        }
        return highest;
    }
}
