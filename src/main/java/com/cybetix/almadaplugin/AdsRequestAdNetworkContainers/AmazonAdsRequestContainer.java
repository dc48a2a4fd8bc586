/*
 * Builds the Amazon part of an ads request. After the superclass step, it looks up a preloaded ad
 * for the request's ad unit and copies that ad's slot UUID and ad response into the inherited
 * networkConfigData map. It then checks the bidder token and records an error when the token is
 * missing.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.adNetworks.Data.AmazonAdInfo;

import java.util.HashMap;
import java.util.Map;

public class AmazonAdsRequestContainer extends AdsRequestAdNetworkFactoryBase {

    private AdsRequestData adsRequestData;

    /**
     * Keeps the request data so getAdNetworkConfig can read its preloadedAds map and adUnitID.
     */
    public AmazonAdsRequestContainer(AdsRequestData adsRequestData, String networkName){
        super(networkName);
        this.adsRequestData = adsRequestData;
    }

    public Map<String, Object> getAdNetworkConfig(AdNetworkData adNetworkData) {

        super.getAdNetworkConfig(adNetworkData);

        if(adNetworkData != null) {
            //recover preloaded ad for the provided ad_unit_id
            AmazonAdInfo preloadedAd;
            if (this.adsRequestData.preloadedAds != null) {
                // Entries in preloadedAds are cast to AmazonAdInfo. A missing key falls back to an
                // empty ad (slot UUID "" and an empty response map), which is the same result as
                // when the map itself is null.
                preloadedAd = (AmazonAdInfo) this.adsRequestData.preloadedAds.get(this.adsRequestData.adUnitID);
                if(preloadedAd == null){
                    preloadedAd = new AmazonAdInfo();
                    preloadedAd.slotUUID = "";
                    preloadedAd.adResponse = new HashMap<String, Object>();
                }
            }
            else {
                preloadedAd = new AmazonAdInfo();
                preloadedAd.slotUUID = "";
                preloadedAd.adResponse = new HashMap<String, Object>();
            }

            networkConfigData.put("slot_uuid", preloadedAd.slotUUID);
            networkConfigData.put("ad_response", preloadedAd.adResponse);

            // get the bid token and verify that's not null or empty
            String bidToken = adNetworkData.adNetworkFactory.getBidderToken(null);
            // The token is fetched only to be checked and is never stored in the map, so a null or
            // empty token just sets the error key.
            if(bidToken == null || bidToken.isEmpty()) {
                networkConfigData.put("error", "null_bid_token");
            }
        }

        return networkConfigData;
    }
}
