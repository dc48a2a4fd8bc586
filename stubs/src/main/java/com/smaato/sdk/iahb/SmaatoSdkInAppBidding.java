// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.iahb;

import java.util.HashMap;
import java.util.Map;

/** Keeps saved bids under the ids that later ad requests name them by. */
public final class SmaatoSdkInAppBidding {

    private static final Map<String, InAppBid> savedBids = new HashMap<>();

    private SmaatoSdkInAppBidding() {
    }

    public static String saveBid(InAppBid bid) throws InAppBiddingException {
        if (bid == null) {
            throw new InAppBiddingException("No bid to save");
        }
        String id = Integer.toHexString(bid.getJson().hashCode()) + "-" + (savedBids.size() + 1);
        savedBids.put(id, bid);
        return id;
    }
}
