/*
 * Runs only the superclass step and returns the inherited map, adding no network-specific keys for
 * waterfall requests.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;

import java.util.Map;

public class WaterfallAdRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public WaterfallAdRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {

        super.getAdNetworkConfig(adNetworkData);

        return networkConfigData;
    }
}
