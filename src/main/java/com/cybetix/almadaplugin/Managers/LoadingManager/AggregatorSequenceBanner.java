/*
 * An aggregator-only sequence for banners that walks its placements one at a time on a refresh
 * timer. When a load arrives, it updates the responding placement, destroys the banner that was
 * selected before, and caches the new one. It then waits the refresh interval for that network and
 * ad unit before loading the next placement, or ends the sequence after the last one. Loads for
 * placements that are not in this sequence are passed on as late ads.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.List;

public class AggregatorSequenceBanner extends LoadingSequenceBase {

    public AggregatorSequenceBanner(List<AdResponseData.Waterfall> waterfallToLoad, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks) {
        super(waterfallToLoad, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);
        isAggregator = true;
    }
    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfallToLoad, int currentSequence) {
        for(int i = 0; i < waterfallToLoad.size(); i++){
            if(waterfallToLoad.get(i).is_aggregator){
                // Each entry keeps its index in the full waterfall, not in sequenceWaterfall.
                waterfallToLoad.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfallToLoad.get(i));
            }
        }

    }

    @Override
    public void onAdLoaded(AlmadaAdInfo almadaAdInfo) {

        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + almadaAdInfo.adNetwork);
        // A response with no matching placement in this sequence is handed off as a late ad and
        // does not touch this sequence's state.
        if(getPlacementFromThisSequence(almadaAdInfo) == null && almadaAdInfo != null){
            AlmadaLogger.getInstance().log( "[ALMADA] Ad late received for " + almadaAdInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(almadaAdInfo);
            return;
        }

        SelectedAdNetworkInfo currentPlacementResponded = getPlacementFromThisSequence(almadaAdInfo);

        boolean loadedAfterTimeOut = false;
        if(hasPlacementAlreadyResponded(almadaAdInfo)){
            AlmadaLogger.getInstance().log( "[ALMADA] Ad already responded for " + almadaAdInfo.adNetwork);
            // A repeat response is ignored unless the earlier one timed out. A success after a
            // timeout clears the timeout and the error, then continues as a normal load, except
            // that the sequence already moved on at the timeout.
            if(!currentPlacementResponded.hasTimedOut)return;

            currentPlacementResponded.hasTimedOut = false;
            currentPlacementResponded.failedToLoadErrorMessage = "";
            loadedAfterTimeOut = true;
        }

        // The placement is marked as loaded and responded, and its response time is stamped,
        // before it is cached.
        currentPlacementResponded.adLoaded = true;
        currentPlacementResponded.adLoadResponseTimeMillis = System.currentTimeMillis();

        currentPlacementResponded.hasResponded = true;

        // A managed network id in the response replaces the placement's id and sets its bid from
        // the reported eCPM.
        if(almadaAdInfo.managedAdNetworkId != null && !almadaAdInfo.managedAdNetworkId.isEmpty()){
            currentPlacementResponded.managed_ad_network_id = almadaAdInfo.managedAdNetworkId;
            currentPlacementResponded.bid = Float.parseFloat(almadaAdInfo.ecpm);
        }

        // For networks that need a bid update, the reported eCPM replaces the bid even if it was
        // set just above.
        if(UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(currentPlacementResponded.adNetworkFactory.getAdNetworkName())){
            AlmadaLogger.getInstance().log( "[ALMADA] Bid Updated for " + currentPlacementResponded.adNetworkFactory.getAdNetworkName() + " From: " + currentPlacementResponded.bid + " To: " + almadaAdInfo.ecpm);
            currentPlacementResponded.bid = Float.parseFloat(almadaAdInfo.ecpm);
        }


        // The banner that was selected before is destroyed before the new placement is cached for
        // this ad unit.
        if(cacheManager.getSelectedAd(adUnitId) != null){
            cacheManager.getSelectedAd(adUnitId).adNetworkFactory.destroyBanner();
        }

        cacheManager.addAdToTheCache(adUnitId, currentPlacementResponded);
        // A success after a timeout only refreshes the cache; no new refresh timer starts, because
        // the sequence already moved on at the timeout.
        if(loadedAfterTimeOut) return;

        // Start a time-based process for the banner refresh interval.
        // When it completes, move to the next placement or end the sequence.
        UtilityClass.getInstance().startTimeBasedProcess(
                UtilityClass.getInstance().getRandomGUID(),
                initialisationManagerBase.getBannerRefreshTimeOutValue(currentPlacementResponded.adNetworkFactory.getAdNetworkName(), adUnitId),
                new TimeBasedProcessHandler.ITimeOutComplete() {
                    @Override
                    public void onSuccess() {
                        currentWaterfallIndex++;
                        // Example: with 3 placements, the index goes from 2 to 3, and 3 > 2 ends
                        // the sequence instead of loading a fourth placement.
                        if(currentWaterfallIndex > sequenceWaterfall.size() - 1) {
                            endSequence();
                            return;
                        }
                        loadNextPlacement();
                    }
                });
    }
}
