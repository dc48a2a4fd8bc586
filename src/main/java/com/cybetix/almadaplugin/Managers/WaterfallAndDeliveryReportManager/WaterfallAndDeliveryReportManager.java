/*
 * Builds and sends two kinds of report for each ad request: a waterfall report with one item per
 * waterfall entry of the winning ad, and delivery reports that each carry one item describing the
 * winner. A status record is kept per ad unit and per ad request id, and it controls both reports.
 * The waterfall report is posted at most once per record. A delivery report is posted straight
 * away only after that request's waterfall report has succeeded; before that, it is built and
 * queued on the record, and the queue is flushed when the waterfall report succeeds. Both kinds of
 * post retry failures that are not 5xx, with a growing delay and a fixed retry count. Delivery
 * report outcomes also trim the oldest request records of the ad unit.
 */
package com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager;

import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.DeliveryReportData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Data.WaterfallAndDeliveryReportStatus;
import com.cybetix.almadaplugin.Data.WaterfallReporting.WaterfallReportRequestData;
import com.cybetix.almadaplugin.DeliveryReport.AlmadaAdsDeliveryReportRequest;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.WaterfallReport.AlmadaAdsWatefallReportRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WaterfallAndDeliveryReportManager
{
   
    
    /*** KeepCount for Waterfall Report Map ****/
    private final int MAX_MAP_COUNT = 10;
    
    /*** the delay for retries in second  ****/
    private final int RETRY_DELAY_SECONDS = 5;
    
    /**** Waterfall Report Retries ****/
    private final int RETRY_ATTEMPTS_WATERFALL_REPORT = 3;
    
    /**** Delivery Report Retries ****/
    private final int RETRY_ATTEMPTS_DELIVERY_REPORT = 6;
    
    /**
     * These are the result strings written into waterfall report items; not_filled also serves as
     * the fallback reason returned by getFailedToLoadError.
     */
    private final String WATERFALL_REPORT_NOT_FILLED_KEY = "not_filled";
    private final String WATERFALL_REPORT_NOT_EXECUTED_KEY = "not_executed";
    private final String WATERFALL_REPORT_FILLED_KEY = "filled";
    private final String WATERFALL_REPORT_CACHED_KEY = "cached";
    private final String WATERFALL_REPORT_SELECTED_KEY = "selected";
    private final String WATERFALL_REPORT_TIMEOUT_KEY = "timeout";
    
    /**
     * The outer key is the ad unit id and the inner key is the ad request id. LinkedHashMap keeps
     * insertion order, so the first inner key is the oldest request, which is the one
     * clearMapCount drops. The private helpers look records up by the winner's adUnitId and
     * adRequestId, so the record must already exist before they run.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, WaterfallAndDeliveryReportStatus>> waterfallAndDeliveryReportStatus = new LinkedHashMap<>();
    
    private final CacheManager cacheManager;
    private final AdNetworkInitialisationManagerBase initialisationManager ;
    private final AdsRequestManager adsRequestManager;
    
    /**
     * This controller is handed unchanged to every ad request that doAdsRequest starts.
     */
    private CompetitorBidFloorController competitorBidFloorController;
    
    public WaterfallAndDeliveryReportManager(CacheManager cacheManager, AdNetworkInitialisationManagerBase initialisationManager, AdsRequestManager adsRequestManager,
                                             CompetitorBidFloorController competitorBidFloorController)
    {
       this.cacheManager = cacheManager;
       this.initialisationManager = initialisationManager;
       this.adsRequestManager = adsRequestManager;
       this.competitorBidFloorController = competitorBidFloorController;
    }
    
    public void sendWaterfallReport(final String adUnitId,  SelectedAdNetworkInfo winnerAdNetwork ,List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        // With no winner, the first response in the list is reported in its place, and for any ad
        // type other than banner a new ad request is also started. An empty list leaves nothing to
        // report, so only a log line is written.
        if(winnerAdNetwork == null)
        {
            if(selectedAdNetworkInfoList.isEmpty())
            {
                AlmadaLogger.getInstance().log("[ALMADA] Waterfall Report, Winner is Null and no responses");
                return;
            }
            
            AlmadaLogger.getInstance().log("[ALMADA] Waterfall Report, Winner is Null, will send no fill WR");
            
            winnerAdNetwork = selectedAdNetworkInfoList.get(0);
            
            if(!winnerAdNetwork.adType.equals("banner"))
                doAdsRequest(adUnitId);
        }
        
        // check if the response is "new"
        String adsRequestIDReturnFromAdNetworkWithResponseData = initialisationManager.getAdsRequestIDFromAdNetworkWithResponseData(winnerAdNetwork.adUnitId);
        // When the initialisation manager holds a different request id for the winner's ad unit, a
        // newer response has arrived. For non-banner ads, the cache then takes that id and the
        // current waterfall before the report is built.
        if(adsRequestIDReturnFromAdNetworkWithResponseData != null && !adsRequestIDReturnFromAdNetworkWithResponseData.equals(winnerAdNetwork.adRequestId))
        {
            if(!winnerAdNetwork.adType.equals("banner"))
            {
                //update ads request id and base waterfall array
                cacheManager.updateAdRequestIdOnCachedAds(winnerAdNetwork.adUnitId, initialisationManager.getAdsRequestIDFromAdNetworkWithResponseData(winnerAdNetwork.adUnitId));
                cacheManager.updateWaterfallArray(winnerAdNetwork.adUnitId, initialisationManager.getCurrentWaterfallFromResponse(winnerAdNetwork.adUnitId));
            }
        }
        
        // There are three cases: the request already has a record, the ad unit exists but this
        // request id does not, or the ad unit is new. The report is built and posted unless the
        // record shows waterfallReportRequestSent. Records are stored under the adUnitId argument
        // but read later through winnerAdNetwork.adUnitId, so the two must match.
        if(waterfallAndDeliveryReportStatus.containsKey(adUnitId))
        {
            if(waterfallAndDeliveryReportStatus.get(adUnitId).containsKey(winnerAdNetwork.adRequestId))
            {
                if(Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(adUnitId).get(winnerAdNetwork.adRequestId)).waterfallReportRequestSent)
                    AlmadaLogger.getInstance().log("[ALMADA] Waterfall report already sent for: " + adUnitId);
                else
                {
                    populateWaterfallReportRequestData(winnerAdNetwork, selectedAdNetworkInfoList);
                    AlmadaLogger.getInstance().log("[ALMADA] Waterfall report already sent for: " + adUnitId);
                }
            }
            else
            {
                updateWaterfallReportMap(adUnitId, winnerAdNetwork.adRequestId);
                populateWaterfallReportRequestData( winnerAdNetwork, selectedAdNetworkInfoList);
            }
            
        }
        else
        {
            createWaterfallReportMap(adUnitId, winnerAdNetwork.adRequestId);
            populateWaterfallReportRequestData(winnerAdNetwork, selectedAdNetworkInfoList);
        }
    }
    
    /**
     * Starts a new ad request for the unit and passes along the competitor bid floor controller
     * supplied at construction.
     */
    public void doAdsRequest(final String adUnitId)
    {
        adsRequestManager.doAdRequest(adUnitId, competitorBidFloorController);
    }
    
    /**
     * A null winner stops the method before anything else, including the optional new ad request.
     * Otherwise the report is either posted at once or queued on the record, depending on whether
     * the waterfall report for that request id has succeeded.
     */
    public void sendDeliveryReport(String adUnitId,  SelectedAdNetworkInfo winnerAdNetwork, String result, boolean callAdRequest)
    {
        if(winnerAdNetwork == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Could not Send Delivery Report, Winner is Null");
            return;
        }
        
        // The new ad request starts before the report is handled, whichever path the report then
        // takes.
        if(callAdRequest)
            doAdsRequest(adUnitId);
        
        if(waterfallAndDeliveryReportStatus.containsKey(adUnitId))
        {
            if(waterfallAndDeliveryReportStatus.get(adUnitId).containsKey(winnerAdNetwork.adRequestId))
            {
                // Only a succeeded waterfall report lets the delivery report go straight out. If
                // the waterfall report failed with a 5xx or ran out of retries,
                // waterfallReportSuccess stays false and every later delivery report for that
                // request id stays queued.
                if(Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(adUnitId).get(winnerAdNetwork.adRequestId)).waterfallReportSuccess)
                {
                    Map<String, Object> deliveryReport = returnDeliveryReportMap(winnerAdNetwork, result, winnerAdNetwork.failedToShowErrorMessage);
                    
                    sendDeliveryReportRequest(winnerAdNetwork, deliveryReport, 0);
                }
                else
                    cacheDeliveryReport(winnerAdNetwork, result, winnerAdNetwork.failedToShowErrorMessage);
            }
            else
            {
                updateWaterfallReportMap(adUnitId, winnerAdNetwork.adRequestId);
                cacheDeliveryReport(winnerAdNetwork, result, winnerAdNetwork.failedToShowErrorMessage);
            }
        }
        else
        {
            createWaterfallReportMap(adUnitId, winnerAdNetwork.adRequestId);
            cacheDeliveryReport(winnerAdNetwork, result, winnerAdNetwork.failedToShowErrorMessage);
        }
    }
    
    private void cacheDeliveryReport(SelectedAdNetworkInfo winnerAdNetwork, String result, String failedToShowErrorMessage)
    {
        // The report map is built before it is added to the queue, so sequence_id, duration and
        // the redelivery flag are fixed at caching time. For example, the first report queued for
        // a request sees an empty queue and no posted report, so it is not flagged as redelivered.
        DeliveryReportData drd = new DeliveryReportData();
        
        /**** Set data for delivery report ****/
        drd.deliveryReport = returnDeliveryReportMap(winnerAdNetwork, result, failedToShowErrorMessage);
        drd.result = result;
        drd.noDeliveryReason = failedToShowErrorMessage;
        Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(winnerAdNetwork.adUnitId)).get(winnerAdNetwork.adRequestId).cachedDeliveryReports.add(drd);
        AlmadaLogger.getInstance().log("[ALMADA] Delivery report cached for: " +  winnerAdNetwork.adNetworkFactory.getAdNetworkName());
    }
    
    /**
     * Posts one delivery report map and retries on failure. Both a success and a 5xx response end
     * with clearMapCount, and any other failure is rescheduled until the shared retry count runs
     * out.
     */
    private void sendDeliveryReportRequest(final SelectedAdNetworkInfo activeAdNetworkInfo, final Map<String, Object> deliveryReport, final int delay)
    {
        AlmadaLogger.getInstance().log("[ALMADA] Delivery Report - " + activeAdNetworkInfo.adType + " ", deliveryReport);
        // The flag is set before the post, and whatever the outcome, isAdRequestReDelivery then
        // treats every later report for this request id as a redelivery.
        Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).deliveryReportRequestSent = true;

        AlmadaAdsDeliveryReportRequest.SendDeliveryReport(deliveryReport, new AlmadaAdsDeliveryReportRequest.IAlmadaDeliveryReportResponseCallbacks() {
            @Override
            public void OnSuccess()
            {
                AlmadaLogger.getInstance().log("[ALMADA] successfully sent delivery report for " +  activeAdNetworkInfo.adType + " ad");

                clearMapCount(activeAdNetworkInfo);
            }

            @Override
            public void OnFailure(String error, int statusCode)
            {
                AlmadaLogger.getInstance().log("[ALMADA] -----------> failed to send delivery report for " +  activeAdNetworkInfo.adType + " ad, error: " + error);
                
                // A 5xx response ends the attempts without a retry, but it still trims the status
                // map just as a success does.
                if(statusCode >= 500 && statusCode <= 599)
                {
                    clearMapCount(activeAdNetworkInfo);
                    return;
                }

                // When the shared counter reaches RETRY_ATTEMPTS_DELIVERY_REPORT, the report is
                // dropped silently and the map is not trimmed.
                if(Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).deliveryReportCurrentRetry >= RETRY_ATTEMPTS_DELIVERY_REPORT)
                    return;

                Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).deliveryReportCurrentRetry++;

                // The timer waits for the current delay while the next attempt carries the longer
                // one. Starting from 0, six retries wait 0, 5, 10, 15, 20 and 25, so the cap of
                // 120 is not reached within them.
                int newDelay = delay + RETRY_DELAY_SECONDS;

                if(newDelay > 120) newDelay = 120;

                final int finalNewDelay = newDelay;
                UtilityClass.getInstance().startTimeBasedProcess(UtilityClass.getInstance().getRandomGUID(), delay, new TimeBasedProcessHandler.ITimeOutComplete()
                {
                    @Override
                    public void onSuccess()
                    {
                        sendDeliveryReportRequest(activeAdNetworkInfo, deliveryReport, finalNewDelay);
                    }
                });
            }
        });
    }
    
    /**
     * Builds the delivery report body with a single item for the winner. It also advances the
     * record's deliveryReportRequestsCount, so every call uses up a sequence number whether the
     * map is later posted or queued.
     */
    private Map<String, Object>  returnDeliveryReportMap(SelectedAdNetworkInfo winnerAdNetwork, String result, String failedToShowErrorMessage)
    {
        Map<String, Object> deliveryReport = new HashMap<String, Object>();
        
        deliveryReport.put("ads_request_id", winnerAdNetwork.adRequestId);
        // The value read here is the count before the increment at the end of this method, so the
        // first report for a request gets 0 and the next gets 1.
        deliveryReport.put("sequence_id", getSequenceIndex(winnerAdNetwork.adUnitId, winnerAdNetwork.adRequestId));

        
        List<Map<String,Object>> report = new ArrayList<Map<String,Object>>();
        Map<String, Object> deliveryItem = new HashMap<String, Object>();
        deliveryItem.put("waterfall_item_id", winnerAdNetwork.waterfallId);
        deliveryItem.put("type", winnerAdNetwork.type);
        deliveryItem.put("ad_network_id", winnerAdNetwork.adNetworkFactory.getAdNetworkName());
        
        // The managed network id is added only for aggregator winners; for other winners the key
        // is left out.
        if(winnerAdNetwork.isAggregator)
            deliveryItem.put("managed_ad_network_id", winnerAdNetwork.managed_ad_network_id);

        deliveryItem.put("result", result);

        if(winnerAdNetwork.isCachedAd)
            deliveryItem.put("cached_ad_delivered", true);

        if(winnerAdNetwork.lateReceivedAdDelivered)
            deliveryItem.put("late_received_ad_delivered", true);

        deliveryItem.put("price", winnerAdNetwork.bid);

        // A non-empty originalAdRequestId means the ad came from an earlier request. Unless the ad
        // is already flagged as cached or late, it is also reported as late received.
        if(winnerAdNetwork.originalAdRequestId != null && !winnerAdNetwork.originalAdRequestId.isEmpty())
        {
            deliveryItem.put("original_ads_request_id", winnerAdNetwork.originalAdRequestId);
            if(!winnerAdNetwork.isCachedAd && !winnerAdNetwork.lateReceivedAdDelivered)
                deliveryItem.put("late_received_ad_delivered", true);
        }

        /**** if ad request it is a redelivery ****/
        if(isAdRequestReDelivery(winnerAdNetwork.adUnitId, winnerAdNetwork.adRequestId) || winnerAdNetwork.isReDelivery)
        {
            // This flag is set when the request has already posted or queued a delivery report, or
            // when the winner itself carries isReDelivery.
            deliveryReport.put("ads_request_redelivered", true);
        }

        // The duration is the time since setWaterfallReportRequestData stamped
        // adSelectedTimeMillis. A negative difference is replaced by its absolute value; for
        // example, selected at 5000 and now at 4800 gives 200. The same value goes on the item and
        // at the top level.
        long millis = System.currentTimeMillis();
        long duration = millis - winnerAdNetwork.adSelectedTimeMillis;

        if(!Double.isNaN(duration))
        {
            int finalDuration = (int) duration;
            if(finalDuration < 0)
                finalDuration = (int) (winnerAdNetwork.adSelectedTimeMillis - millis);

            deliveryItem.put("duration", finalDuration);
            deliveryReport.put("duration", finalDuration);
        }

        // A non-empty error message is used as the reason. Without one, any result other than
        // delivered gets unknown, and a delivered result gets no reason key at all.
        if(failedToShowErrorMessage != null && !failedToShowErrorMessage.isEmpty())
            deliveryItem.put("no_delivery_reason", failedToShowErrorMessage);
        else
        if(!result.equals("delivered"))
            deliveryItem.put("no_delivery_reason", "unknown");

        // is_rv is true only when adType is exactly rewarded.
        deliveryItem.put("is_rv", winnerAdNetwork.adType.equals("rewarded"));

        report.add(deliveryItem);
        deliveryReport.put("report", report);
        
        Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(winnerAdNetwork.adUnitId)).get(winnerAdNetwork.adRequestId).deliveryReportRequestsCount +=1;
        
        return  deliveryReport;
    }
    
    /**
     * Before any delivery report for the request has been posted, this returns true only if one is
     * already queued; once one has been posted, it always returns true. So only the first report
     * built for a request id counts as not redelivered.
     */
    private boolean isAdRequestReDelivery(String adUnitId, String adRequestId)
    {
        boolean noCachedReports = Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(adUnitId)).get(adRequestId).cachedDeliveryReports.isEmpty();
        
        if(!Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(adUnitId)).get(adRequestId).deliveryReportRequestSent)
            return !noCachedReports;
        
        return true;
    }
    
    private int getSequenceIndex(String adUnitId, String adRequestId)
    {
        return Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(adUnitId)).get(adRequestId).deliveryReportRequestsCount;
    }
    
    /**
     * Starts a new inner map holding a fresh record for this request. put replaces any existing
     * map for the ad unit, which is why callers use it only when the ad unit is absent.
     */
    private void createWaterfallReportMap(String adUnitId, String currentAdRequestId)
    {
        WaterfallAndDeliveryReportStatus waterfallAndDeliveryReportStatusObject = new WaterfallAndDeliveryReportStatus();
        
        LinkedHashMap<String, WaterfallAndDeliveryReportStatus> hashMap = new LinkedHashMap<>();
        
        hashMap.put(currentAdRequestId, waterfallAndDeliveryReportStatusObject);
        
        waterfallAndDeliveryReportStatus.put(adUnitId, hashMap );
    }
    
    /**
     * Adds a fresh record under an existing ad unit, whose inner map must already be there. put
     * would reset an existing record, so callers use it only when the request id is absent.
     */
    private void updateWaterfallReportMap(String adUnitId, String currentAdRequestId)
    {
        WaterfallAndDeliveryReportStatus waterfallAndDeliveryReportStatusObject = new WaterfallAndDeliveryReportStatus();
        
        waterfallAndDeliveryReportStatus.get(adUnitId).put(currentAdRequestId, waterfallAndDeliveryReportStatusObject);
    }
    
    private void populateWaterfallReportRequestData(SelectedAdNetworkInfo winnerAdNetwork, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        // The order matters here. setWaterfallReportRequestData fills
        // winnerAdNetwork.waterfallReportAdsArray and stamps adSelectedTimeMillis, and
        // returnWaterfallReportMap then reads that array. The sent flag is set before posting, so
        // a later sendWaterfallReport for the same request id does not post again, even while this
        // post is in flight or retrying.
        setWaterfallReportRequestData(winnerAdNetwork, winnerAdNetwork.adUnitId, selectedAdNetworkInfoList);
        final Map<String, Object> waterfallReport = returnWaterfallReportMap(winnerAdNetwork);
        Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(winnerAdNetwork.adUnitId)).get(winnerAdNetwork.adRequestId).waterfallReportRequestSent = true;
        
        AlmadaLogger.getInstance().log("[ALMADA] Waterfall Report Sent");
        
        sendWaterfallReportRequest(waterfallReport, winnerAdNetwork, 0);
    }
    
    /**
     * Runs only after a delivery report succeeds or gets a 5xx. Because it removes at most one
     * record per call, an ad unit with 13 records drops to 12, not to 10.
     */
    private void clearMapCount(final SelectedAdNetworkInfo activeAdNetworkInfo)
    {
        // drop the oldest ad request entry once the map grows too large
        if(waterfallAndDeliveryReportStatus.containsKey(activeAdNetworkInfo.adUnitId) && waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId).size() > MAX_MAP_COUNT)
        {
            String key = waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId).keySet().iterator().next();
            waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId).remove(key);

            AlmadaLogger.getInstance().log("[ALMADA] Waterfall Report - " + activeAdNetworkInfo.adType  + " removed " + key);
        }
    }
    
    /**
     * Posts the waterfall report map. On success it marks the record so later delivery reports go
     * out at once, and then flushes the ones already queued.
     */
    private void sendWaterfallReportRequest(final Map<String, Object> waterfallReport, final SelectedAdNetworkInfo activeAdNetworkInfo, final int delay)
    {
        AlmadaLogger.getInstance().log("[ALMADA] Waterfall Report - " + activeAdNetworkInfo.adType + " ", waterfallReport);

        AlmadaAdsWatefallReportRequest.sendWaterfallReport(waterfallReport, new AlmadaAdsWatefallReportRequest.IAlmadaWaterfallReportResponseCallbacks() {
            @Override
            public void OnSuccess()
            {
                Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).waterfallReportSuccess = true;
                AlmadaLogger.getInstance().log("[ALMADA] Successfully send Waterfall report for " + activeAdNetworkInfo.adType + " ad");
                sendCachedDeliveryReports(activeAdNetworkInfo);
            }

            @Override
            public void OnFailure(String error, int statusCode)
            {
                AlmadaLogger.getInstance().log("[ALMADA] --> Failed to send waterfall report for " + activeAdNetworkInfo.adType+ " ad. Error: " + error);
                
                // A 5xx ends the attempts with waterfallReportSuccess still false, and unlike the
                // delivery path it leaves the status map untrimmed.
                if(statusCode >= 500 && statusCode <= 599)
                    return;

                // There are at most three retries per request id, timed like the delivery retries,
                // with waits of 0, 5 and 10.
                if(Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).waterfallReportCurrentRetry >= RETRY_ATTEMPTS_WATERFALL_REPORT)
                    return;

                Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).waterfallReportCurrentRetry += 1;

                int newDelay = delay + RETRY_DELAY_SECONDS;

                if(newDelay > 120)
                    newDelay = 120;

                final int finalNewDelay = newDelay;
                UtilityClass.getInstance().startTimeBasedProcess(UtilityClass.getInstance().getRandomGUID(), delay, new TimeBasedProcessHandler.ITimeOutComplete()
                {
                    @Override
                    public void onSuccess()
                    {
                        sendWaterfallReportRequest(waterfallReport, activeAdNetworkInfo, finalNewDelay);
                    }
                });
            }
        });
    }
    
    private void sendCachedDeliveryReports(final SelectedAdNetworkInfo activeAdNetworkInfo)
    {
        // Each queued map is posted exactly as stored, so its sequence_id and duration reflect
        // caching time. Each post also sets deliveryReportRequestSent. The queue is cleared only
        // after every entry has been handed to sendDeliveryReportRequest.
        final List<DeliveryReportData> deliveryReportDataList = Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).cachedDeliveryReports;
        
        if(deliveryReportDataList == null || deliveryReportDataList.isEmpty())
            return;
        
        for (DeliveryReportData drd : deliveryReportDataList) {
            sendDeliveryReportRequest(activeAdNetworkInfo, drd.deliveryReport, 0);
        }
        
        Objects.requireNonNull(waterfallAndDeliveryReportStatus.get(activeAdNetworkInfo.adUnitId)).get(activeAdNetworkInfo.adRequestId).cachedDeliveryReports.clear();
    }
    
    /**
     * Turns the items prepared by setWaterfallReportRequestData into the request body. It must run
     * after that method, because it iterates winnerAdNetwork.waterfallReportAdsArray and would
     * fail on a null array.
     */
    private Map<String, Object> returnWaterfallReportMap(SelectedAdNetworkInfo winnerAdNetwork)
    {
        List<WaterfallReportRequestData> waterfall = winnerAdNetwork.waterfallReportAdsArray;
        
        Map<String, Object> waterfallReportData = new HashMap<String, Object>();
        waterfallReportData.put("ads_request_id", winnerAdNetwork.adRequestId);
        
        // This flag is set only for early impression opportunities that were not served from
        // cache.
        if(winnerAdNetwork.isEarlyImpressionOpportunity && !winnerAdNetwork.isCachedAd)
            waterfallReportData.put("ad_imp_stopped_waterfall", true);
        
        boolean waterfall_completely_executed = true;
        
        int duration = 0;
        
        List<Map<String,Object>> report = new ArrayList<Map<String,Object>>();
        
        for (WaterfallReportRequestData wrd : waterfall)
        {
            Map<String, Object> map = new HashMap<String, Object>();
            
            map.put("waterfall_item_id", wrd.waterfallId);
            
            map.put("original_ads_request_id", wrd.originalAdRequestId);
            
            map.put("type", wrd.type);
            
            map.put("ad_network_id", wrd.adNetworkId);
            
            if(wrd.managed_ad_network_id != null)
                map.put("managed_ad_network_id", wrd.managed_ad_network_id);
            
            map.put("duration", wrd.duration);
            
            map.put("result", wrd.result);
            
            map.put("price", wrd.price);

            // A single not_executed item clears the flag, and the key is then left out rather than
            // sent as false.
            if (wrd.result.equals(WATERFALL_REPORT_NOT_EXECUTED_KEY))
                waterfall_completely_executed = false;

            if(wrd.originalAdRequestId != null && !wrd.originalAdRequestId.isEmpty())
                map.put("original_ads_request_id", wrd.originalAdRequestId);

            // The reason falls back to Unknown only for not_filled items that have no reason,
            // which covers a null failedToLoadErrorMessage copied from a response.
            if(wrd.noFillReason != null && !wrd.noFillReason.isEmpty())
                map.put("no_fill_reason", wrd.noFillReason);
            else
                if(wrd.result.equals(WATERFALL_REPORT_NOT_FILLED_KEY))
                    map.put("no_fill_reason", "Unknown");
            
            // The top-level duration is the sum of the item durations; for example, items of 300,
            // 0 and 450 give 750, and not_executed items add 0.
            duration += wrd.duration;
            
            report.add(map);
        }
        
        if(waterfall_completely_executed)
            waterfallReportData.put("waterfall_completely_executed", true);
        
        waterfallReportData.put("report", report);
        
        waterfallReportData.put("duration", duration);
        
        return  waterfallReportData;
    }
    
    /**
     * Produces one item per waterfall entry of the winner. Each item first gets not_filled or
     * not_executed depending on whether the entry got a response; the winner's own loaded entry
     * then becomes selected, an entry the cache holds becomes cached, and an entry that loaded
     * becomes filled. It also stamps the winner's adSelectedTimeMillis, which the delivery
     * durations use.
     */
    private void setWaterfallReportRequestData(SelectedAdNetworkInfo winnerAdNetwork, String adUnitId, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        List<AdResponseData.Waterfall> waterfall = winnerAdNetwork.waterfall;
        ArrayList<WaterfallReportRequestData> waterfallReportAdsArray =  new ArrayList<WaterfallReportRequestData>();
        
        WaterfallReportRequestData waterfallReportRequestData;

        for(int i = 0; i < waterfall.size(); i++)
        {
            AdResponseData.Waterfall wf = waterfall.get(i);

            waterfallReportRequestData = new WaterfallReportRequestData();
            
            waterfallReportRequestData.adRequestId = winnerAdNetwork.adRequestId;

            waterfallReportRequestData.adNetworkId = wf.ad_network_id;

            waterfallReportRequestData.type = wf.type;

            // The managed network id is looked up only for aggregator entries, and it stays unset
            // when the cache has no matching ad.
            if(wf.is_aggregator)
            {
                if(cacheManager.getCachedOrSelectedAdBasedOnId(adUnitId, wf.id)!= null)
                    waterfallReportRequestData.managed_ad_network_id = cacheManager.getCachedOrSelectedAdBasedOnId(adUnitId, wf.id).managed_ad_network_id;
            }
            // A positive response time means the entry was tried, so it starts as not_filled with
            // a duration of response minus start, for example 1500 − 1200 = 300. Otherwise it
            // starts as not_executed with a duration of 0.
            if(waterfallItemResponseTime(wf.id, selectedAdNetworkInfoList) > 0)
            {
                waterfallReportRequestData.result = WATERFALL_REPORT_NOT_FILLED_KEY;

                long responseTime  = waterfallItemResponseTime(wf.id, selectedAdNetworkInfoList);

                long startTime = waterfallItemStarTime(wf.id, selectedAdNetworkInfoList);

                long loadDuration = responseTime - startTime;

                // The reason is timeout when the matching response timed out; otherwise it is that
                // response's failed-to-load message, which may be null.
                waterfallReportRequestData.noFillReason = (isWaterfallItemTimedOut(wf.id, selectedAdNetworkInfoList))? WATERFALL_REPORT_TIMEOUT_KEY :
                        getFailedToLoadError(wf.id, selectedAdNetworkInfoList);

                waterfallReportRequestData.duration = (int) loadDuration;
            }
            else
            {
                waterfallReportRequestData.result = WATERFALL_REPORT_NOT_EXECUTED_KEY;
                waterfallReportRequestData.duration = 0;
            }

            waterfallReportRequestData.waterfallId = wf.id;

            // The winner's entry counts as selected only when the winner actually loaded, so a
            // first response put in place of a missing winner with adLoaded false is not marked
            // selected.
            if (wf.id.equals(winnerAdNetwork.waterfallId) && winnerAdNetwork.adLoaded)
            {
                waterfallReportRequestData.originalAdRequestId = winnerAdNetwork.originalAdRequestId;

                waterfallReportRequestData.result = WATERFALL_REPORT_SELECTED_KEY;

                waterfallReportRequestData.noFillReason = "";

                winnerAdNetwork.adSelectedTimeMillis = System.currentTimeMillis(); // when we start showing the ad (used to calculate how long user viewed ads)
                
                waterfallReportRequestData.price = String.valueOf(winnerAdNetwork.bid);

                // The measured duration is kept. When it is 0, the winner's own load times are
                // used instead; for example, a load from 800 to 1100 gives 300. A negative
                // measured value is made positive.
                int duration = waterfallReportRequestData.duration;

                if(waterfallReportRequestData.duration == 0)
                    duration = (int) (winnerAdNetwork.adLoadResponseTimeMillis - winnerAdNetwork.adLoadStartTimeMillis);

                if(waterfallReportRequestData.duration < 0)
                    duration = -waterfallReportRequestData.duration;

                waterfallReportRequestData.duration = duration;

                // For aggregator entries, isEmpty is called on managed_ad_network_id here, so it
                // must have been found above. An empty value is reported as unknown.
                if(wf.is_aggregator && waterfallReportRequestData.managed_ad_network_id.isEmpty())
                    waterfallReportRequestData.managed_ad_network_id = "unknown";
            }
            else
            if(cacheManager.isAdCached(adUnitId, wf.id))
            {

                // An entry the cache holds for this ad unit is reported as cached. Its duration
                // falls back to the winner's load times in the same way as the selected case.
                int duration = waterfallReportRequestData.duration;

                if(waterfallReportRequestData.duration == 0)
                    duration = (int) (winnerAdNetwork.adLoadResponseTimeMillis - winnerAdNetwork.adLoadStartTimeMillis);

                if(waterfallReportRequestData.duration < 0)
                    duration = -waterfallReportRequestData.duration;

                // The original request id comes from the waterfall entry, or from the winner when
                // the entry has none.
                waterfallReportRequestData.originalAdRequestId =  (wf.original_ads_request_id != null) ? wf.original_ads_request_id : winnerAdNetwork.originalAdRequestId;
                
                // The price prefers the cached eCPM. When that is 0 or missing (−1), it falls back
                // to the bid of the matching response, and with no matching response the price
                // stays unset.
                if(getCachedAdECPM(adUnitId, wf.id) <= 0)
                {
                    if(getSelectedAdNetworkByWaterfallID(wf.id, selectedAdNetworkInfoList) != null)
                        waterfallReportRequestData.price = String.valueOf(getSelectedAdNetworkByWaterfallID(wf.id, selectedAdNetworkInfoList).bid);
                }
                else
                    waterfallReportRequestData.price = String.valueOf(getCachedAdECPM(adUnitId, wf.id));
                
                waterfallReportRequestData.result = WATERFALL_REPORT_CACHED_KEY;

                waterfallReportRequestData.noFillReason = "";

                waterfallReportRequestData.duration = duration;

                if(wf.is_aggregator && waterfallReportRequestData.managed_ad_network_id.isEmpty())
                    waterfallReportRequestData.managed_ad_network_id = "unknown";
            }
            else
            if(waterfallItemLoaded(wf.id, selectedAdNetworkInfoList))
            {
                // An entry that loaded but is neither selected nor cached is reported as filled.
                // It keeps the duration measured above and is priced by the same eCPM-then-bid
                // rule.
                if(getCachedAdECPM(adUnitId, wf.id) <= 0)
                {
                    if(getSelectedAdNetworkByWaterfallID(wf.id, selectedAdNetworkInfoList)!= null)
                        waterfallReportRequestData.price = String.valueOf(getSelectedAdNetworkByWaterfallID(wf.id, selectedAdNetworkInfoList).bid);
                }
                else
                    waterfallReportRequestData.price = String.valueOf(getCachedAdECPM(adUnitId, wf.id));
                
                waterfallReportRequestData.result = WATERFALL_REPORT_FILLED_KEY;
                
                waterfallReportRequestData.noFillReason = "";
            }

            waterfallReportAdsArray.add(waterfallReportRequestData);
        }
    
        AlmadaLogger.getInstance().log("[ALMADA] waterfall populated for: "+ winnerAdNetwork.adNetworkFactory.getAdNetworkName());
       
        // The new list replaces the winner's waterfallReportAdsArray, which
        // returnWaterfallReportMap reads next.
        winnerAdNetwork.waterfallReportAdsArray = waterfallReportAdsArray;
    }
    
    
    /**
     * This scans the whole list and keeps the last response whose waterfallId matches; it returns
     * 0 when nothing matches, the list is null or the id is empty. Only a result above 0 counts as
     * executed for the caller.
     */
    private long waterfallItemResponseTime(String id, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        long timeStamp = 0;
        
        if(selectedAdNetworkInfoList == null || id.isEmpty())
            return timeStamp;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(id))
                timeStamp =  saf.adLoadResponseTimeMillis;
        }
        
        return timeStamp;
    }
    
    /**
     * Like waterfallItemResponseTime, this uses the last match and returns 0 by default.
     */
    private long waterfallItemStarTime(String id, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        long timeStamp = 0;
        
        if(selectedAdNetworkInfoList == null || id.isEmpty())
            return timeStamp;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(id))
                timeStamp =  saf.adLoadStartTimeMillis;
        }
        
        return timeStamp;
    }
    
    /**
     * This uses the last matching response's hasTimedOut flag, and returns false when nothing
     * matches, the list is null or the id is empty.
     */
    private boolean isWaterfallItemTimedOut(String id, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        boolean timeOut = false;
        
        if(selectedAdNetworkInfoList == null || id.isEmpty())
            return timeOut;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(id))
                timeOut =  saf.hasTimedOut;
        }
        
        return timeOut;
    }
    
    /**
     * The default is not_filled. When a response matches, the last match's
     * failedToLoadErrorMessage is returned as is, even if it is null.
     */
    private String getFailedToLoadError(String id, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        String answer = WATERFALL_REPORT_NOT_FILLED_KEY;
        
        if(selectedAdNetworkInfoList == null || id.isEmpty())
            return answer;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(id))
                answer =  saf.failedToLoadErrorMessage;
        }
        
        return answer;
    }
    
    /**
     * Returns the price of the first cached entry with this waterfall id, or −1 when the ad unit
     * has no cached list or no match; callers treat any value ≤ 0 as no eCPM. Each cached item is
     * cast to AdResponseData.Waterfall, so the cache must hold that type.
     */
    private float getCachedAdECPM(String adUnitId, String waterfallId)
    {
        float bid = -1;

        if(cacheManager.getAllCachedAds(adUnitId) == null)
            return bid;

        for(int i = 0; i < cacheManager.getAllCachedAds(adUnitId).size(); i++)
        {
            AdResponseData.Waterfall wf = (AdResponseData.Waterfall) cacheManager.getAllCachedAds(adUnitId).get(i);

            if(wf == null)
                continue;

            if(wf.id.equals(waterfallId))
                return wf.price;
        }

        return bid;
    }
    
    /**
     * Unlike the other lookups, this returns the first matching response, and null for a null list
     * or when nothing matches.
     */
    private SelectedAdNetworkInfo getSelectedAdNetworkByWaterfallID(String waterfallId, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        if(selectedAdNetworkInfoList == null)
            return null;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(waterfallId))
                return saf;
        }
        
        return null;
    }
    
    /**
     * This uses the last matching response's adLoaded flag, and returns false when nothing
     * matches, the list is null or the id is empty.
     */
    private boolean waterfallItemLoaded(String id, List<SelectedAdNetworkInfo> selectedAdNetworkInfoList)
    {
        boolean loadedSuccess = false;
        
        if(selectedAdNetworkInfoList == null || id.isEmpty())
            return loadedSuccess;
        
        for (SelectedAdNetworkInfo saf: selectedAdNetworkInfoList)
        {
            if(saf != null && saf.waterfallId.equals(id))
                loadedSuccess =  saf.adLoaded;
        }
        
        return loadedSuccess;
    }
}
