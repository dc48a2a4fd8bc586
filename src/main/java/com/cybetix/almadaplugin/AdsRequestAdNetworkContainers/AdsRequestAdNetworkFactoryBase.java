/*
 * Base for per-network builders of the map that describes one ad network in an ad request. Each
 * getter replaces networkConfigData with a fresh map, always puts the network name under
 * ad_network_id, and adds an error code for an init timeout, a failed init or a missing config.
 * adNetworkSDKVersion is kept between calls.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.HashMap;
import java.util.Map;

public abstract class AdsRequestAdNetworkFactoryBase {
    //Request id keys
    protected final String AD_NETWORK_ID = "ad_network_id";
    protected final String SDK_VERSION = "sdk_ver";
    protected final String BID_TOKEN = "bid_token";
    protected final String PLACEMENT_REFERENCE_ID = "placement_reference_id";
    protected final String PLACEMENTS = "placements";

    //Error keys
    protected final String ERROR = "error";
    protected final String ERROR_REASON = "error_reason";
    protected final String NULL_BID_TOKEN = "null_bid_token";
    protected final String SDK_INIT_TIMEOUT = "sdk_init_timeout";
    protected final String SDK_FAIL_TO_INITIALISE = "sdk_init_error";
    protected final String SDK_CONFIG_NOT_FOUND = "sdk_config_not_found";

    protected String adNetworkName;
    protected String adNetworkSDKVersion;

    /**
     * Each getter replaces this field and returns that same map, so a map returned earlier is not
     * changed by later calls.
     */
    protected Map<String,Object> networkConfigData = new HashMap<String,Object>();

    public AdsRequestAdNetworkFactoryBase(String networkName){
        adNetworkName = networkName;
    }

    //Init success, or timeout when no data is given
    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        networkConfigData = new HashMap<String,Object>();

        if(adNetworkData == null) {
            // With no data the SDK version is not refreshed, so sdk_ver carries the value from an
            // earlier call on this instance, or null if there was none.
            networkConfigData.put(ERROR, SDK_INIT_TIMEOUT);
        }else {
            adNetworkSDKVersion = adNetworkData.adNetworkFactory.getSDKVersion();
        }

        networkConfigData.put(AD_NETWORK_ID, adNetworkName);
        networkConfigData.put(SDK_VERSION, adNetworkSDKVersion);

        return networkConfigData;
    }

    //Init failed
    public Map<String, Object> getAdNetworkConfig(BaseAdNetwork baseAdNetwork) {
        networkConfigData = new HashMap<String,Object>();
        networkConfigData.put(ERROR, SDK_FAIL_TO_INITIALISE);
        // The reason comes from the network object, along with the version it reports.
        networkConfigData.put(ERROR_REASON, baseAdNetwork.getFailedToInitialiseError());

        adNetworkSDKVersion = baseAdNetwork.getSDKVersion();
        networkConfigData.put(AD_NETWORK_ID, adNetworkName);
        networkConfigData.put(SDK_VERSION, adNetworkSDKVersion);

        return networkConfigData;
    }

    public Map<String, Object> getAdNetworkNotFoundConfig() {
        networkConfigData = new HashMap<String,Object>();
        // No sdk_ver key is added here, unlike in the two getAdNetworkConfig methods.
        networkConfigData.put(ERROR, SDK_CONFIG_NOT_FOUND);
        networkConfigData.put(AD_NETWORK_ID, adNetworkName);

        return networkConfigData;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }
}
