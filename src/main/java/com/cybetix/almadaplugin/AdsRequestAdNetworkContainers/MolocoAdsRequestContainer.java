/*
 * Builds the Moloco request part: one placement whose ad_unit_id comes from the first placement,
 * plus a bidder token requested for that id. A missing placement and a missing token each set
 * their own error key.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MolocoAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public MolocoAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        // Unlike the other containers, this one reassigns the inherited map to the superclass's
        // return value before adding entries.
        networkConfigData = super.getAdNetworkConfig(adNetworkData);

        List<Object> placementsList = new ArrayList<Object>();

        if(adNetworkData != null){
            // When this check fails, the error is sdk_config_not_found, no token is requested, and
            // the placements list stays empty.
            if(adNetworkData.placements != null && adNetworkData.placements.get(0) != null && !adNetworkData.placements.get(0).toString().isEmpty()){
                Map<String, Object> placementsMap = new HashMap<String, Object>();
                placementsMap.put("ad_unit_id", adNetworkData.placements.get(0).placementId);
                placementsList.add(placementsMap);

                // get the bid token for the current ad unit and verify that's not null or empty
                String bidToken = adNetworkData.adNetworkFactory.getBidderToken(adNetworkData.placements.get(0).placementId);
                // On a null or empty token the placement is kept, with ad_unit_id but without
                // bid_token.
                if(bidToken != null && !bidToken.isEmpty()){
                    placementsMap.put("bid_token", bidToken);
                }
                else {
                    networkConfigData.put("error", "null_bid_token");
                }
            }
            else {
                networkConfigData.put("error", "sdk_config_not_found");
            }
        }
        // Runs even when adNetworkData is null, so placements is always present, possibly as an
        // empty list.
        networkConfigData.put("placements", placementsList);

        return networkConfigData;
    }
}
