/*
 * Bundles what one ad request needs: ad type, unit, app and user ids, preloaded ads, initialised
 * and failed network data, cache and historical eCPM managers, a timed-out ads handler and
 * response callbacks. Most fields are final and set once by the constructor. Only
 * timedOutAdsInterface, adsRequestId and currentRetryAttempt can change afterwards.
 */
package com.cybetix.almadaplugin.Data;

import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdsRequestData {

    public final String adType;
    public final String adUnitID;
    public final String appID;
    public final String userID;
    public final Map<String,Object> preloadedAds;
    public final List<AdNetworkData> allAdNetworksInitialisedData;
    public final Map<String, BaseAdNetwork> adNetworksWithFailedInitialisation;
    public final AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks callbacks;
    public final CacheManager cacheManager;
    public final HistoricalECPMsManager historicalECPMsManager;
    /**
     * Not final, so the handler can be swapped after construction.
     */
    public ITimedOutAdsInterface timedOutAdsInterface;
    public final List<String> allAdNetworksConfigured;
    /**
     * Gets a fresh random UUID string per instance, but can be reassigned later since it is not
     * final.
     */
    public String adsRequestId;
    /**
     * Starts at 0 for every new instance; nothing in this class changes it.
     */
    public int currentRetryAttempt = 0;

    public AdsRequestData(String adType, String adUnitID, String appID, String userID,
                          Map<String, Object> preloadedAds, List<AdNetworkData> allAdNetworksInitialisedData,
                          Map<String, BaseAdNetwork> adNetworksWithFailedInitialisation,
                          CacheManager cacheManager, HistoricalECPMsManager historicalECPMsManager,
                          ITimedOutAdsInterface timedOutAdsInterface, List<String> allAdNetworksConfigured,
                          AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks callbacks) {
        this.adType = adType;
        this.adUnitID = adUnitID;
        this.appID = appID;
        this.userID = userID;
        this.preloadedAds = preloadedAds;
        this.allAdNetworksInitialisedData = allAdNetworksInitialisedData;
        this.adNetworksWithFailedInitialisation = adNetworksWithFailedInitialisation;
        this.callbacks = callbacks;
        this.cacheManager = cacheManager;
        this.historicalECPMsManager = historicalECPMsManager;
        this.timedOutAdsInterface = timedOutAdsInterface;
        this.allAdNetworksConfigured = allAdNetworksConfigured;
        // The maps and lists are stored by reference, so later changes made through the caller's
        // collections show up here.
        this.adsRequestId = UUID.randomUUID().toString();
    }
}
