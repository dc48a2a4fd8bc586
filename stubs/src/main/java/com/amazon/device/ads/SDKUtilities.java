// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SDKUtilities {

    private SDKUtilities() {
    }

    /** The bid's key-value pairs as one string, what a fetch of the creative is given. */
    public static String getBidInfo(DTBAdResponse response) {
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : new TreeMap<>(response.getKvpDictionary()).entrySet()) {
            if (info.length() > 0) {
                info.append('&');
            }
            info.append(entry.getKey()).append('=').append(String.join(",", entry.getValue()));
        }
        return info.toString();
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.getPricePoint();
    }
}
