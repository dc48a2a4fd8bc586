// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.sdk;

/**
 * What the SDK reports once it is initialised.
 */
public class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
