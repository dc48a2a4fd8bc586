/*
 * Describes one ad network's setup for a unit: identifiers, its network implementation, preloaded
 * ads, response data and a list of placements. createPlacementConfig creates the placement list
 * lazily, so placements stays null until the first call. Each call then appends a new entry
 * without checking for duplicates, so calling twice with the same placementId stores two entries.
 */
package com.cybetix.almadaplugin.Data;

import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.ArrayList;
import java.util.Map;

public class AdNetworkData {
    public String adNetworkId;
    public String adUnitId;
    public String adType;
    public String appId;
    public String userId;

    public ArrayList<AdPlacementData> placements;

    public BaseAdNetwork adNetworkFactory;
    public Map<String, Object> preloadedAds;

    public AdResponseData responseData;

    // A specific network will have a single ID, but different placements
    public void createPlacementConfig (String placementId, String unitId, String bidToken)
    {
        if (placements == null)
        {
            placements = new ArrayList<>();
        }

        AdPlacementData networkPlacementConfig = new AdPlacementData();
        networkPlacementConfig.unitId = unitId;
        networkPlacementConfig.placementId = placementId;
        networkPlacementConfig.bidToken = bidToken;
        placements.add(networkPlacementConfig);
    }

}
