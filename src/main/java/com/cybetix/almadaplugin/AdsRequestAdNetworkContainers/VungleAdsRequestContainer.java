/*
 * Builds the Vungle request part: one placement holding a placement reference id taken from the
 * first placement, and a bidder token requested without a placement id. A null or empty token also
 * sets an error key.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdPlacementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VungleAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public VungleAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        if(adNetworkData != null) {

            // There are three outcomes. No placements gives "", a first placement with a null or
            // empty id gives " ", and otherwise its id is used, for example "v1".
            String placementRefId = "";
            if(adNetworkData.placements != null && !adNetworkData.placements.isEmpty()) {
                AdPlacementData placement = adNetworkData.placements.get(0);
                if(placement.placementId != null && !placement.placementId.isEmpty()) {
                    placementRefId = placement.placementId;
                }
                else {
                    placementRefId = " ";
                }
            }

            // Whether or not it is null or empty, the token is still written as bid_token below,
            // next to any error.
            String bidToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            if(bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }

            List<Object> placementsList = new ArrayList<Object>();
            Map<String, Object> placementsMap = new HashMap<String, Object>();
            placementsMap.put("placement_reference_id", placementRefId);
            placementsMap.put("bid_token", bidToken);

            placementsList.add(placementsMap);
            networkConfigData.put("placements", placementsList);
        }

        return networkConfigData;
    }
}
