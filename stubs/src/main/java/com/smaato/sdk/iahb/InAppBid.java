// Stand-in for the Smaato SDK (an ad service, not available here).
package com.smaato.sdk.iahb;

/** A bid response handed to the SDK by the app's own auction. */
public final class InAppBid {

    private final String json;

    private InAppBid(String json) {
        this.json = json;
    }

    public static InAppBid create(String json) throws InAppBiddingException {
        // Only null or empty text is rejected; unlike the real SDK, the JSON itself is never
        // parsed.
        if (json == null || json.isEmpty()) {
            throw new InAppBiddingException("Empty bid response");
        }
        return new InAppBid(json);
    }

    String getJson() {
        return json;
    }
}
