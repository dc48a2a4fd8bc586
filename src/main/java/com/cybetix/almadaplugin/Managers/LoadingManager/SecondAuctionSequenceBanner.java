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

/**
 * Banner version of the second auction. Each loaded banner is cached and kept for a refresh period
 * before the next flagged placement is loaded.
 */
public class SecondAuctionSequenceBanner extends LoadingSequenceBase {



    public SecondAuctionSequenceBanner(List<AdResponseData.Waterfall> waterfall,
                                       AdNetworkInitialisationManagerBase initialisationManagerBase,
                                       Activity context, CacheManager cacheManager,
                                       IOnSequenceCallbacks onSequenceCallbacks, boolean sendWaterfallReportAtSequenceEnd) {
        super(waterfall, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);

        isSecondAuction = true;
        this.sendWaterfallReportAtSequenceEnd = sendWaterfallReportAtSequenceEnd;
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfall, int loadingSequence) {
        for(int i = 0; i < waterfall.size(); i++){

            if(waterfall.get(i).waterfall_second_auction){

                waterfall.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfall.get(i));
            }
        }
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo) {

        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + adInfo.adNetwork + " price: " + adInfo.ecpm);

        //ad could arrive later so could arrive at a point where it was never
        // part of this sequence
        if(getPlacementFromThisSequence(adInfo) == null && adInfo != null){
            AlmadaLogger.getInstance().log("[ALMADA] Ad late received for " + adInfo.adNetwork);

            onSequenceCallbacks.onLateAdReceived(adInfo);
            return;
        }

        SelectedAdNetworkInfo thisPlacement = getPlacementFromThisSequence(adInfo);
        //check placement has not already responded
        boolean loadedAfterTimeOut = false;
        if (hasPlacementAlreadyResponded(adInfo)) {
            AlmadaLogger.getInstance().log("[ALMADA] Ad already responded for " + adInfo.adNetwork);
            //already counted and not timed out, nothing more to do
            if(!thisPlacement.hasTimedOut){
                return;
            }
            else{//edge case to take into account
                //if this previous ad has timed out then we might have a late response come in and we will have to recount that ad
                //the sequence already moved on at the timeout, so no refresh timer moves it on again
                thisPlacement.hasTimedOut = false;
                thisPlacement.failedToLoadErrorMessage = "";
                loadedAfterTimeOut = true;
            }
        }

        thisPlacement.adLoaded = true;
        thisPlacement.adLoadResponseTimeMillis = System.currentTimeMillis();
        thisPlacement.hasResponded = true;

        //check if the bid on the placement has been updated
        if(UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(thisPlacement.adNetworkFactory.getAdNetworkName())){
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + thisPlacement.adNetworkFactory.getAdNetworkName()
                    + " From: " + thisPlacement.bid + " To: " + adInfo.ecpm);
            thisPlacement.bid = Float.parseFloat(adInfo.ecpm);
        }

        //if we have an ad already in the cache - destroy it before we add in a new one
        if(cacheManager.getSelectedAd(adUnitId) != null){
            cacheManager.getSelectedAd(adUnitId).adNetworkFactory.destroyBanner();
        }
        cacheManager.addAdToTheCache(adUnitId, thisPlacement);
        if(loadedAfterTimeOut){
            return;
        }


        //start the refresh timer for the cached banner
        //using the refresh time out value for this network and ad unit
        final String guid = UtilityClass.getInstance().getRandomGUID();

        // The refresh time depends on both the network and the ad unit, and is used in
        // seconds.
        int refreshTimeSeconds = initialisationManagerBase.getBannerRefreshTimeOutValue(thisPlacement.adNetworkFactory.getAdNetworkName(), adUnitId);

        //when the refresh timer completes, move on to the next placement in the waterfall
        UtilityClass.getInstance().startTimeBasedProcess(guid, refreshTimeSeconds, new TimeBasedProcessHandler.ITimeOutComplete() {
            // When the refresh time ends, the next entry is tried. With 3 entries, moving from
            // index 2 to 3 ends the sequence instead of loading.
            @Override
            public void onSuccess(){

                //go to the next placement in the waterfall
                currentWaterfallIndex++;

                //if we have gone beyond the end of the waterfall
                if (currentWaterfallIndex > sequenceWaterfall.size() - 1) {

                    //end the sequence
                    endSequence();
                } else {

                    loadNextPlacement();
                }
            }
        });

    }
}
