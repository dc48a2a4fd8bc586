/*
 * Coordinates ad loading per ad unit for a bridge. loadAd either starts a new loading sequence
 * through the subclass's createAndStartSequence, or answers at once with the cache's selected ad
 * or a failure. It answers at once when the ads request has not arrived or a sequence is still
 * running. One sequence per ad unit lives in adLoadingSequences, and ad units answered from cache
 * while busy are remembered so that onAdsRequestResponseReceived can rerun loadAd. After an ad is
 * shown and closed, the selected ad leaves the cache and the next cached ad, if any, is promoted
 * to selected; subclasses supply the bridge loaded and failed callbacks.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCompletedCallback;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public abstract class LoadingHandlerBase implements IOnSequenceCompletedCallback
{
    protected CacheManager cacheManager;
    protected AdNetworkInitialisationManagerBase initialisationManager;
    protected AdsRequestManager adsRequestManager;
    protected Activity context;
    
    protected WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager;
    protected HistoricalECPMsManager historicalECPMsManager;
    protected ITimedOutAdsInterface timedOutAdsInterface;
    
    /**
     * Ad unit IDs that got a cached ad back instead of a fresh load; the add is guarded by
     * contains, so each ID appears at most once, and it is removed before its retry.
     */
    protected ArrayList<String> adUnitsWithLoadAttempted;
    /**
     * One loading sequence per ad unit ID; loadAd replaces an entry only once that sequence
     * reports both completed and ready for a new ad.
     */
    protected HashMap<String, BaseAdLoadingSequenceManager> adLoadingSequences;
    public LoadingHandlerBase(CacheManager cacheManager, AdNetworkInitialisationManagerBase initialisationManager, AdsRequestManager adsRequestManager, Activity context, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, HistoricalECPMsManager historicalECPMsManager, ITimedOutAdsInterface timedOutAdsInterface) {
        this.cacheManager = cacheManager;
        this.initialisationManager = initialisationManager;
        this.adsRequestManager = adsRequestManager;
        this.context = context;
        
        this.waterfallAndDeliveryReportManager = waterfallAndDeliveryReportManager;
        this.historicalECPMsManager = historicalECPMsManager;
        this.timedOutAdsInterface = timedOutAdsInterface;
        
        this.adUnitsWithLoadAttempted = new ArrayList<>();
        this.adLoadingSequences = new HashMap<>();
    }
    
    public void onAdsRequestResponseReceived(String adUnitId)
    {
        // Only ad units that were answered from cache are retried, and removing the ID first means
        // a later response does not retry again unless fireLoadBridgeCallBackBasedOnCacheAd adds
        // it back.
        if (this.adUnitsWithLoadAttempted.contains(adUnitId))
        {
            this.adUnitsWithLoadAttempted.remove(adUnitId);
            this.loadAd(adUnitId);
        }
    }
    
    protected void stopSequence(String adUnitId)
    {
        if (adLoadingSequences.containsKey(adUnitId))
            adLoadingSequences.get(adUnitId).stopSequence();
    }
    
    protected void setSelectedAdNetworkFailedToShowAndSendDeliveryReport(String adUnitId, String failedToShowErrorMessage)
    {
        // With no selected ad there is nothing to report, and the error message is dropped.
        if (cacheManager.isSelectedAdAvailable(adUnitId)) {
            SelectedAdNetworkInfo selectedAd = cacheManager.getSelectedAd(adUnitId);
            selectedAd.failedToShowErrorMessage = failedToShowErrorMessage;
            waterfallAndDeliveryReportManager.sendDeliveryReport(adUnitId, selectedAd, "not_delivered", true);
        }
    }
    
    protected void onAdDisplayedAndClosed(AlmadaAdInfo impressionData)
    {
        // The sequence hears of the close first, then the shown ad leaves the cache; if another ad
        // is still cached it becomes the selected ad, so the next loadAd can answer from it at
        // once.
        if (adLoadingSequences.containsKey(impressionData.adUnit))
            adLoadingSequences.get(impressionData.adUnit).onAdClosed(impressionData);
    
        cacheManager.removeSelectedAd(impressionData.adUnit);
        if (cacheManager.isAdAvailableFromTheCache(impressionData.adUnit))
        {
            cacheManager.markCachedAdAsSelected(impressionData.adUnit);
        }
    }
    
    public void loadAd(String adUnitId)
    {
        String adsRequestID = initialisationManager.getAdsRequestIDFromAdNetworkWithResponseData(adUnitId);
        
        // A pending ads request or a missing or empty request ID means there is no waterfall to
        // work through yet, so the caller gets the cached ad or a failure instead of a new
        // sequence.
        if (adsRequestManager.isAdRequestInProgress(adUnitId) || adsRequestID == null || adsRequestID.isEmpty())
        {
            AlmadaLogger.getInstance().log("[ALMADA] Ad Requests not arrived!! " + adUnitId);
            fireLoadBridgeCallBackBasedOnCacheAd(adUnitId, " Ad Requests not arrived");
            return;
        }

        if (adLoadingSequences.containsKey(adUnitId))
        {
            // A sequence still in progress is never restarted; this call is answered from the
            // cache and the running sequence keeps going.
            if (adLoadingSequences.get(adUnitId).isSequenceCompletedAndReadyToLoadNewAd() && adLoadingSequences.get(adUnitId).isSequenceCompleted())
            {
                // Sequence Stopped and Waiting for a new request
                adLoadingSequences.remove(adUnitId);
            } else
            {
                fireLoadBridgeCallBackBasedOnCacheAd(adUnitId, "Loading Sequence not Finished");
                return;
            }
        }
        
        // The new sequence starts before the cache check, so a cached ad is returned right away
        // while the sequence goes on loading.
        createAndStartSequence(adUnitId);
        
        if (cacheManager.isSelectedAdAvailable(adUnitId)){
            AlmadaLogger.getInstance().log("[ALMADA] There is an ad cached, returned cached ad! " + adUnitId);
            // Already an ad in the cache , send load to bridge
            Objects.requireNonNull(adLoadingSequences.get(adUnitId)).setBridgeLoadedCallHasBeenSet();
            fireBridgeLoadedCallback(UtilityClass.getInstance().buildImpressionDataFromSelectedAd(cacheManager.getSelectedAd(adUnitId))) ;
        }
    }
    
    protected abstract void createAndStartSequence(String adUnitId);
    
    protected void fireLoadBridgeCallBackBasedOnCacheAd(String adUnitId, String message)
    {
        if (cacheManager.isSelectedAdAvailable(adUnitId)) // There is an ad , send load to bridge
        {
            // Remembering the ad unit makes onAdsRequestResponseReceived call loadAd again when an
            // ads request response arrives for it.
            if (!adUnitsWithLoadAttempted.contains(adUnitId))
                adUnitsWithLoadAttempted.add(adUnitId);
            
            AlmadaLogger.getInstance().log("[ALMADA] Ad unit already loading, returned cached ad! " + adUnitId);
            // Already an ad in the cache , send load to bridge
            Objects.requireNonNull(adLoadingSequences.get(adUnitId)).setBridgeLoadedCallHasBeenSet();
            fireBridgeLoadedCallback(UtilityClass.getInstance().buildImpressionDataFromSelectedAd(cacheManager.getSelectedAd(adUnitId))) ;
        }
        else
        {
            // With no ad to fall back on, the bridge gets a failure carrying the caller's reason,
            // which from loadAd is " Ad Requests not arrived" or "Loading Sequence not Finished".
            AlmadaLogger.getInstance().log("[ALMADA] Ad unit already loading, will not load again! " + adUnitId);
            // No cached ad to return, send fail to load to bridge
            fireBridgeFailToLoadCallback(message);
        }
    }
    
    protected abstract void fireBridgeFailToLoadCallback(String message);
    
    protected abstract void fireBridgeLoadedCallback(AlmadaAdInfo almadaAdInfo);
    
    /**
     * The bridge failure always carries the fixed reason "no Fill".
     */
    @Override
    public void onSequenceCompletedAndNoAdWasLoaded(String adUnitId)
    {
        // All ad Networks failed to load, send fail to load to bridge
        fireBridgeFailToLoadCallback("no Fill");
    }
    
    
}
