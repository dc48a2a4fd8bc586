/*
 * Builds the Nefta request part: one placement whose ad_unit_id comes from the first placement,
 * and whose bid_token is a JSON object parsed from the bidder token string. Parsing problems are
 * logged and turned into an error key instead of a placement.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeftaAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    public NeftaAdsRequestContainer(String networkName){
        super(networkName);
    }

    @Override
    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {
        super.getAdNetworkConfig(adNetworkData);

        Map<String, Object> placementsMap = new HashMap<String, Object>();
        List<Object> placementsList = new ArrayList<Object>();

        if (adNetworkData != null) {
            // The single-space default is also what gets passed to getBidderToken when there is no
            // usable placement.
            String unitId = " ";
            // get the bid token for the current ad unit and verify that's not null or empty
            if (adNetworkData.placements != null && adNetworkData.placements.get(0) != null && !adNetworkData.placements.get(0).toString().isEmpty()) {
                unitId = adNetworkData.placements.get(0).placementId;
            }
            placementsMap.put("ad_unit_id", unitId);

            String bidToken = adNetworkData.adNetworkFactory.getBidderToken(unitId);

            try {
                // Jackson reads the token as a generic string-keyed map. Placements are written
                // only if this succeeds.
                Map<String, Object> bidTokenMap = new ObjectMapper().readValue(bidToken, new TypeReference<Map<String, Object>>() {});
                placementsMap.put("bid_token", bidTokenMap);
                placementsList.add(placementsMap);

                networkConfigData.put("placements", placementsList);

            } catch (Exception e) {
                AlmadaLogger.getInstance().log("[ALMADA] Error parsing nefta bid token: " + e.getMessage());
                networkConfigData.put("error", "null_bid_token");
                AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            }

            // Runs whatever the parse outcome, so a null or empty token sets the error even if
            // placements were written.
            if (bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }
        }

        return networkConfigData;
    }
}
