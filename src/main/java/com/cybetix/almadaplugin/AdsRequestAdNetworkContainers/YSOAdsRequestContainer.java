/*
 * Builds the YSO request part as three nested sections: an installed-SDK entry with a parsed
 * version, a user_data entry with one segment carrying the bidder token and how long it took to
 * fetch, and a placements list. All the building runs inside one try block. An exception is logged
 * but not reported in the map, and any sections already written stay in place.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YSOAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    // Constants for request structure
    private static final String USER_DATA = "user_data";
    /**
     * Keys shared by the installed-SDK, user data, segment and placement maps built below.
     */
    private static final String INSTALLED_SDK = "installed_sdk";
    private static final String SDK_VERSION = "sdk_version";
    private static final String ADAPTER_VERSION = "adapter_version";
    private static final String MAJOR = "major";
    private static final String MINOR = "minor";
    private static final String MICRO = "micro";
    private static final String SEGMENT = "segment";
    private static final String IS_CACHED = "is_cached";
    private static final String SIGNAL = "signal";
    private static final String SIGNAL_COLLECTION_TIME_MS = "signal_collection_time_ms";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String ID = "id";
    private static final String NAME = "name";

    public YSOAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        if(adNetworkData != null) {
            try {
                // Installed SDK configuration
                Map<String, Object> installedSdk = new HashMap<>();
                installedSdk.put(ID, "YSO_BIDDING");
                
                // Parse SDK version into components
                Map<String, Integer> sdkVersion = parseVersion(adNetworkData.adNetworkFactory.getSDKVersion());
                installedSdk.put(SDK_VERSION, sdkVersion);
                // The same map instance is stored under both keys, so adapter_version always
                // equals sdk_version.
                installedSdk.put(ADAPTER_VERSION, sdkVersion); // Using same version for adapter
                
                networkConfigData.put(INSTALLED_SDK, installedSdk);

                // Get signal data and collection time
                Map<String, Object> userData = new HashMap<>();
                userData.put(ID, "1");
                userData.put(NAME, "YSO_NETWORK_SDK");
                
                // The elapsed time covers only the getBidderToken call, in milliseconds, and is
                // stored as a string. For example, a 12 ms fetch gives "12".
                long startTime = System.currentTimeMillis();
                String signal = adNetworkData.adNetworkFactory.getBidderToken(null);
                long signalCollectionTime = System.currentTimeMillis() - startTime;
                
                List<Map<String, Object>> segmentList = new ArrayList<>();
                Map<String, Object> segment = new HashMap<>();
                // is_cached is written as the string "false", not a boolean.
                segment.put(IS_CACHED, "false");
                segment.put(SIGNAL, signal);
                segment.put(SIGNAL_COLLECTION_TIME_MS, String.valueOf(signalCollectionTime));

                segmentList.add(segment);
                userData.put(SEGMENT, segmentList);
                networkConfigData.put(USER_DATA, userData);

                // Placement data
                List<Object> placementsList = new ArrayList<>();

                // Only the first placement is used. A null id becomes "", and when this check
                // fails the placements list is written empty.
                if(adNetworkData.placements != null && adNetworkData.placements.get(0) != null && !adNetworkData.placements.get(0).toString().isEmpty()){
                    Map<String, Object> placementsMap = new HashMap<>();
                    
                    String placementID = adNetworkData.placements.get(0).placementId;
                    placementsMap.put(PLACEMENT_ID, placementID != null ? placementID : "");
                    placementsList.add(placementsMap);
                }
                networkConfigData.put("placements", placementsList);
            } catch (Exception e) {
                AlmadaLogger.getInstance().log("[ALMADA] Error creating YSO ads request: " + e.getMessage());
                AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            }
        }

        return networkConfigData;
    }

    /**
     * Splits the version on literal dots and parses up to three integer parts. Parts beyond the
     * third are ignored, and missing parts take 1, 2 and 7. For example, "5.3" gives 5, 3, 7.
     */
    private Map<String, Integer> parseVersion(String sdkVersion) {
        Map<String, Integer> version = new HashMap<>();
        String[] parts = sdkVersion.split("\\.");
        try{
            version.put(MAJOR, parts.length > 0 ? Integer.parseInt(parts[0]) : 1);
            version.put(MINOR, parts.length > 1 ? Integer.parseInt(parts[1]) : 2);
            version.put(MICRO, parts.length > 2 ? Integer.parseInt(parts[2]) : 7);
        }
        catch(NumberFormatException e){
            version.put(MAJOR, 1);
            version.put(MINOR, 2);
            version.put(MICRO, 7);
        }
        return version;
    }
}
