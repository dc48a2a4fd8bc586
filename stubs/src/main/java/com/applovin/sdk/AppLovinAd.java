// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.sdk;

/**
 * An ad served for one zone.
 */
public class AppLovinAd {

    private final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "AppLovinAd{zoneId=" + zoneId + "}";
    }
}
