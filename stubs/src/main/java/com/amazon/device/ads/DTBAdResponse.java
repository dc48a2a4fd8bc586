// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One bid for a slot. Its key-value pairs (bid id, host, price point) are what an ad server needs
 * to pick the bid; the price point is the slot's size with a fixed price bucket.
 */
public class DTBAdResponse {

    private static final String PRICE_BUCKET = "p1";
    private static final String HOST = "aax.amazon-adsystem.com";
    private static int bidCount;

    private final DTBAdRequest adLoader;
    private final String bidId;
    private final String pricePoint;
    private final Map<String, List<String>> kvpDictionary = new HashMap<>();

    DTBAdResponse(DTBAdRequest adLoader, DTBAdSize size) {
        this.adLoader = adLoader;
        this.bidId = size.getSlotUUID() + "-" + (++bidCount);
        // Every bid gets the same price bucket, so only the slot size varies the price point; APS
        // price points come from the auction.
        this.pricePoint = size.getWidth() + "x" + size.getHeight() + PRICE_BUCKET;
        kvpDictionary.put("amzn_b", Collections.singletonList(bidId));
        kvpDictionary.put("amzn_h", Collections.singletonList(HOST));
        kvpDictionary.put("amznslots", Collections.singletonList(pricePoint));
    }

    public String getBidId() {
        return bidId;
    }

    public DTBAdRequest getAdLoader() {
        return adLoader;
    }

    public String getImpressionUrl() {
        return "https://" + HOST + "/impression?b=" + bidId;
    }

    String getPricePoint() {
        return pricePoint;
    }

    Map<String, List<String>> getKvpDictionary() {
        return kvpDictionary;
    }
}
