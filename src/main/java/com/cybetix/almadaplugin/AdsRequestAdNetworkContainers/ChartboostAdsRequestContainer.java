/*
 * Writes one Chartboost placement into the inherited config map, pairing the first placement's id
 * as ad_location with a bidder token requested without a placement id. A null or empty token also
 * sets an error key.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdPlacementData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartboostAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public ChartboostAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        if(adNetworkData != null) {
            // A single space is the location used when there are no placements or the first one
            // has a null or empty id, for example an empty list gives ad_location " ".
            String ad_location = " ";
            if(adNetworkData.placements != null && !adNetworkData.placements.isEmpty()) {
                AdPlacementData placement = adNetworkData.placements.get(0);
                if(placement.placementId != null && !placement.placementId.isEmpty()) {
                    ad_location = placement.placementId;
                }
            }

            // The token is written to bid_token below even when it is null or empty, so the error
            // and the placement entry both appear.
            String bidToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            if(bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }

            List<Object> placementsList = new ArrayList<Object>();
            Map<String, Object> placementsMap = new HashMap<String, Object>();
            placementsMap.put("ad_location", ad_location);
            placementsMap.put("bid_token", bidToken);

            placementsList.add(placementsMap);
            networkConfigData.put("placements", placementsList);
        }

        return networkConfigData;
    }
}
