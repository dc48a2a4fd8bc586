/*
 * Tracks one network entry chosen from a waterfall through loading, showing and reporting. It
 * carries identifiers, the bid, timing marks, state flags, error messages, and both the typed and
 * raw waterfall item used for reports. Every field is public and mutable; the class adds only an
 * accessor pair for adNetworkData.
 */
package com.cybetix.almadaplugin.Data;

import com.cybetix.almadaplugin.Data.WaterfallReporting.WaterfallReportRequestData;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectedAdNetworkInfo {
    public String managed_ad_network_id;
    public AdNetworkData adNetworkData;
    public BaseAdNetwork adNetworkFactory;
    public float bid;
    public boolean hasTimedOut = false;
    public boolean hasResponded = false;
    public boolean adLoaded;

    public String adUnitId;
    public String type;
    public String waterfallId;
    public String placementId;
    public String adType;
    public String sessionId;
    public String adRequestId;
    public String originalAdRequestId;
    public List<AdResponseData.Waterfall> waterfall;
    public long adSelectedTimeMillis; // when the ad was selected
    public long adLoadStartTimeMillis; // when we got the response and called loadAd
    public long adLoadResponseTimeMillis; // when we got a loadedAd or failedToLoad event
    public boolean isSecondAuction = false;
    public boolean isAggregator =false;
    public int currentWaterfallIndex;
    public boolean lateReceivedAdDelivered = false;
    public boolean isCachedAd = false;
    /**
     * Defaults to true, as do canBeCached and enableHybridLoading; every other boolean flag here
     * starts false.
     */
    public boolean isZeroImpactPreload = true;
    public boolean canBeCached = true;
    public boolean enableHybridLoading = true;
    public boolean mustShow = false;
    public boolean adShowTriggered;

    // Report data
    public String waterfallItemsHash;
    public AdResponseData.Waterfall waterfallItem;
    /**
     * Map form of a waterfall entry, the type returned by
     * AdResponseData.GetRawWaterfallWithWaterfallId.
     */
    public Map<String, Object> waterfallItemRaw;

    public String failedToLoadErrorMessage;
    public String failedToShowErrorMessage;

    // Report Requests Data
    public ArrayList<WaterfallReportRequestData> waterfallReportAdsArray;
    public boolean delivered;
    public boolean isEarlyImpressionOpportunity;
    public boolean isReDelivery;

    public void SetAdNetworkData(AdNetworkData adData)
    {
        this.adNetworkData = adData;
    }

    public AdNetworkData getAdNetworkData()
    {
        return adNetworkData;
    }
}
