/*
 * Adds one BidMachine placement to the inherited config map, holding the first placement's id and
 * a bidder token fetched for that id. A null or empty token sets an error key instead of
 * bid_token.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidMachineAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public BidMachineAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {

        super.getAdNetworkConfig(adNetworkData);

        //set up results map
        Map<String, Object> placementData = new HashMap<String, Object>();
        List<Object> placementsList = new ArrayList<Object>();

        if(adNetworkData != null) {

            // Only the first placement is read. When this check fails, no placements key is
            // written and no token is requested.
            if (adNetworkData.placements != null && adNetworkData.placements.get(0) != null
                    && !adNetworkData.placements.get(0).toString().isEmpty()) {

                String placementId = adNetworkData.placements.get(0).placementId;
                String bidToken = adNetworkData.adNetworkFactory.getBidderToken(placementId);

                placementData.put("placement_reference_id", placementId);

                if(bidToken != null && !bidToken.isEmpty()) {
                    placementData.put("bid_token", bidToken);
                }
                else {
                    // The placement entry is still added below, carrying placement_reference_id
                    // but no bid_token.
                    networkConfigData.put("error", "null_bid_token");
                }

                placementsList.add(placementData);
                networkConfigData.put("placements", placementsList);
            }

        }

        return networkConfigData;
    }
}
