/*
 * Builds the InMobi request part: one placement holding the first placement's id and a bidder
 * token fetched without a placement id. The placement is written on every call, with defaults
 * filling in for absent data, and a null or empty token also sets an error key.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdPlacementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InmobiAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public InmobiAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        // These defaults survive when adNetworkData is null, so the method then still returns one
        // placement with id " " and an empty token.
        String bidToken = "";
        String placementId = " ";
        if(adNetworkData != null) {
            if(adNetworkData.placements != null && !adNetworkData.placements.isEmpty()) {
                AdPlacementData placement = adNetworkData.placements.get(0);
                if(placement.placementId != null && !placement.placementId.isEmpty()) {
                    placementId = placement.placementId;
                }
            }

            // Overwrites the empty default, so a null token from the factory is written as a null
            // bid_token.
            bidToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            if(bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }
        }

        List<Object> placementsList = new ArrayList<Object>();
        Map<String, Object> placementsMap = new HashMap<String, Object>();
        placementsMap.put("placement_id", placementId);
        placementsMap.put("bid_token", bidToken);

        placementsList.add(placementsMap);
        networkConfigData.put("placements", placementsList);
        return networkConfigData;
    }
}
