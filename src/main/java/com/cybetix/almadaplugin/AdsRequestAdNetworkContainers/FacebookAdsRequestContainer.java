/*
 * Fills the Facebook part of the request with one placement, holding the first placement's id (or
 * a space) and a bidder token fetched without a placement id. A null or empty token is flagged as
 * an error.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public FacebookAdsRequestContainer(String networkName){
        super(networkName);
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        Map<String, Object> placementsMap = new HashMap<String, Object>();
        List<Object> placementsList = new ArrayList<Object>();

        if(adNetworkData != null) {
            // Only the first placement is used. A single space is the fallback when there is none
            // or its string form is empty.
            placementsMap.put("placement_id", adNetworkData.placements != null && adNetworkData.placements.get(0) != null && !adNetworkData.placements.get(0).toString().isEmpty() ? adNetworkData.placements.get(0).placementId : " ");
            // The token is stored as returned, so a null token still appears under bid_token.
            String bidderToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            placementsMap.put("bid_token", bidderToken);

            placementsList.add(placementsMap);
            networkConfigData.put("placements", placementsList);

            // This check runs after placements are written, so an error result carries both the
            // placement list and the error key.
            if(bidderToken == null || bidderToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }
        }

        return networkConfigData;
    }

}
