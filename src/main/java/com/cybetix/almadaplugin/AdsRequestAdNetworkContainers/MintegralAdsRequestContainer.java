/*
 * Builds the Mintegral request part: one placement carrying the first placement's placement id,
 * unit id and a bidder token. Each value defaults to a single space, and a null or empty token
 * also sets an error key.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdPlacementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MintegralAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public MintegralAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        // When adNetworkData is null, all three defaults reach the output unchanged.
        String bidToken = " ";
        String unitId = " ";
        String placementId = " ";

        if(adNetworkData != null) {

            if(adNetworkData.placements != null && !adNetworkData.placements.isEmpty()) {
                AdPlacementData placement = adNetworkData.placements.get(0);

                if(placement.placementId != null && !placement.placementId.isEmpty()) {
                    placementId = placement.placementId;
                }

                // Unit id and placement id are checked separately. For example, a placement with
                // id "p1" and a null unitId yields placement_id "p1" and unit_id " ".
                if(placement.unitId != null && !placement.unitId.isEmpty()) {
                    unitId = placement.unitId;
                }
            }

            // Replaces the space default, so a null token from the factory is written as a null
            // bid_token.
            bidToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            if(bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }
        }

        List<Object> placementsList = new ArrayList<Object>();
        Map<String, Object> placementsMap = new HashMap<String, Object>();
        placementsMap.put("placement_id", placementId);
        placementsMap.put("unit_id", unitId);
        placementsMap.put("bid_token", bidToken);

        placementsList.add(placementsMap);
        networkConfigData.put("placements", placementsList);
        return networkConfigData;
    }
}
