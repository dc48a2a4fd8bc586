/*
 * Runs the plain waterfall one placement at a time. modifyWaterfallBasedOnSequence copies the
 * eligible entries into sequenceWaterfall, and loadNextPlacement walks them through
 * currentWaterfallIndex. It skips entries whose ad network data is unusable and ends as soon as
 * the next entry's bid cannot beat the cached ad. The first accepted load is cached and ends the
 * sequence.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.List;

public class WaterfallSequence extends LoadingSequenceBase
{
    public WaterfallSequence(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase platformManager, Activity activity, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks)
    {
        super(waterfalls, platformManager, activity, cacheManager, onSequenceCallbacks);
    }

    @Override
    // Modify the received waterfall data based on the sequence
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int sequence)
    {
        // Keeps the received order and stores each entry's position in the full list in
        // indexInWaterfall. loadNextPlacement later bounds-checks that position against the
        // network's own waterfall.
        for (int i=0; i < receivedWaterfall.size(); i++) {
            if(receivedWaterfall.get(i).type.equals("waterfall") && receivedWaterfall.get(i).waterfall_second_auction == false && !receivedWaterfall.get(i).is_aggregator){
                receivedWaterfall.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(receivedWaterfall.get(i));
            }
        }
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + adInfo.adNetwork);
        SelectedAdNetworkInfo selectedAdNetworkInfo;

        selectedAdNetworkInfo = getPlacementFromThisSequence(adInfo);

        // A load with no matching placement in this sequence is reported as late.
        if (selectedAdNetworkInfo == null && adInfo != null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Waterfall Ad late received for! " + adInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(adInfo);
            return;
        }

        // A repeated response is accepted only if the earlier one was a timeout; its error state
        // is cleared first.
        if (hasPlacementAlreadyResponded(adInfo))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Ad already responded for " + adInfo.adNetwork);
            if (selectedAdNetworkInfo.hasTimedOut) {
                selectedAdNetworkInfo.hasTimedOut = false;
                selectedAdNetworkInfo.failedToLoadErrorMessage = "";
            } else {
                return;
            }
        }

        // Placed after the late and repeat checks, so a late ad is still forwarded after the
        // sequence has stopped.
        if(sequenceStopped){
            return;
        }

        selectedAdNetworkInfo.adLoaded = true;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;

        // No bid comparison is made here; the price check sits in loadNextPlacement, which hands
        // over only entries whose bid beats the cached one.
        cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
        endSequence();
    }

    @Override
    protected void loadNextPlacement()
    {
        if (sequenceStopped) {
            return;
        }

        AdNetworkData nextAdNetwork = getAdNetworkDataToLoad();
        // Read before the checks below, so currentWaterfallIndex must still be inside
        // sequenceWaterfall when this runs.
        int waterfallIndex = sequenceWaterfall.get(currentWaterfallIndex).indexInWaterfall;

        // Every condition must hold to build placement info. The entry's index must fall inside
        // the network's own waterfall list.
        if (getBaseAdNetworkToLoad() != null && nextAdNetwork != null && nextAdNetwork.responseData != null &&nextAdNetwork.responseData.waterfall != null && waterfallIndex >= 0 && waterfallIndex < nextAdNetwork.responseData.waterfall.size())
        {
            SelectedAdNetworkInfo selectedAdNetworkInfo = getSelectedAdNetworkInfoFromWaterfall(nextAdNetwork, getBaseAdNetworkToLoad(), sequenceWaterfall.get(currentWaterfallIndex), isAggregator, isSecondAuction);

            // Ends on an equal bid as well. With 1.2 cached, a next entry bid at 1.2 ends the
            // sequence without loading it.
            if (cacheManager.getSelectedAd(adUnitId) != null && cacheManager.getSelectedAd(adUnitId).bid >= selectedAdNetworkInfo.bid) {
                AlmadaLogger.getInstance().log("[ALMADA] Waterfall Ad price is lower than selected, ending waterfall sequence " + selectedAdNetworkInfo.adUnitId);
                endSequence();
            } else {
                super.loadNextPlacement();
            }
        } else {
            AlmadaLogger.getInstance().log("[ALMADA] getBaseAdNetworkToLoad is null, skipping to next placement ");
            // Skips the unusable entry. Each consecutive skip adds one recursive call, and the
            // sequence ends once the index passes the last entry.
            currentWaterfallIndex++;

            if (currentWaterfallIndex > sequenceWaterfall.size() - 1) {
                endSequence();
            } else {
                loadNextPlacement();
            }
        }
    }
}
