package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// This class is responsible for caching ads in a separate thread.
public class CachingMultiThreadingSequence extends LoadingSequenceBase {
    /**
     * Pending waterfall entries grouped by ad network id. Entries are appended in ascending
     * waterfall index, so each list keeps waterfall order.
     */
    private HashMap<String, List<AdResponseData.Waterfall>> adNetworksWaterfall = new HashMap<>();
    private AdNetworksMultiThreading adNetworksMultiThreading;

    /**
     * Constructor for CachingMultiThreadingSequence
     *
     * @param receivedWaterfall          The waterfall received from the server.
     * @param initialisationManagerBase  The initialization manager for the ad networks.
     * @param context                    The activity context.
     * @param cacheManager               The manager for the ad cache.
     * @param onSequenceCompletedCallback The callback for handling the completion of the sequence.
     */
    public CachingMultiThreadingSequence(List<AdResponseData.Waterfall> receivedWaterfall, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCompletedCallback) {
        super(receivedWaterfall, initialisationManagerBase, context, cacheManager, onSequenceCompletedCallback);
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int indexInWaterfall) {
        // Scans from index 0 whatever indexInWaterfall is. Entries already executed by an earlier
        // sequence are skipped instead.
        for (int i = 0; i < receivedWaterfall.size(); i++) {
            // Keeps only plain waterfall entries: not second auction, not aggregator, not yet
            // executed. Example: netA at 0, netB at 2 and netA at 5 give {netA: [0, 5], netB:
            // [2]}.
            if (receivedWaterfall.get(i).type.equals("waterfall") && !receivedWaterfall.get(i).waterfall_second_auction && !receivedWaterfall.get(i).is_aggregator && !receivedWaterfall.get(i).isExecuted) {
                String adNetwork = receivedWaterfall.get(i).ad_network_id;
                if (!adNetworksWaterfall.containsKey(adNetwork)) {
                    List<AdResponseData.Waterfall> adNetworkWaterfallList = new ArrayList<>();
                    // Records the entry's position in the full waterfall so a result can be
                    // matched back to it.
                    receivedWaterfall.get(i).indexInWaterfall = i;
                    adNetworkWaterfallList.add(receivedWaterfall.get(i));
                    adNetworksWaterfall.put(adNetwork, adNetworkWaterfallList);
                } else {
                    receivedWaterfall.get(i).indexInWaterfall = i;
                    adNetworksWaterfall.get(adNetwork).add(receivedWaterfall.get(i));
                }
            }
        }
        // Built only after grouping finishes, so the threading system sees every network's list.
        adNetworksMultiThreading = new AdNetworksMultiThreading(adNetworksWaterfall, initialisationManagerBase, cacheManager, this);
    }

    /**
     * Called when an ad is loaded successfully.
     *
     * @param almadaAdInfo Information about the loaded ad.
     */
    @Override
    public void onAdLoaded(AlmadaAdInfo almadaAdInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + getClass().getSimpleName() + " - " + almadaAdInfo.adNetwork + " price: " + almadaAdInfo.ecpm);
        // late received ads
        if (getPlacementFromThisSequence(almadaAdInfo) == null && almadaAdInfo != null) {
            AlmadaLogger.getInstance().log("[ALMADA] Ad late received for " + almadaAdInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(almadaAdInfo);
            return;
        }

        // Not null here, because ads with no placement in this sequence returned above.
        SelectedAdNetworkInfo adNetworkObject = getPlacementFromThisSequence(almadaAdInfo);

        // A repeat response is accepted only if the first one was a timeout. A late load then
        // clears the timeout flag and error message and counts as a fresh load. Any other repeat
        // is ignored.
        if (hasPlacementAlreadyResponded(almadaAdInfo)) {
            AlmadaLogger.getInstance().log("[ALMADA] Ad already responded for " + almadaAdInfo.adNetwork);
            if (!adNetworkObject.hasTimedOut) {
                return;
            }
            adNetworkObject.hasTimedOut = false;
            adNetworkObject.failedToLoadErrorMessage = "";
        }
        adNetworkObject.adLoaded = true;
        adNetworkObject.adLoadResponseTimeMillis = System.currentTimeMillis();
        adNetworkObject.hasResponded = true;
        // if the ad network is managed by another ad network
        if (almadaAdInfo.managedAdNetworkId != null && !almadaAdInfo.managedAdNetworkId.isEmpty()) {
            adNetworkObject.managed_ad_network_id = almadaAdInfo.managedAdNetworkId;
            // For a managed network the reported eCPM replaces the bid. Float.parseFloat throws
            // NumberFormatException on a non-numeric eCPM string.
            adNetworkObject.bid = Float.parseFloat(almadaAdInfo.ecpm);
        }
        // update the bid if it's supposed to be updated as per Almada setting
        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(adNetworkObject.adNetworkFactory.getAdNetworkName())) {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + adNetworkObject.adNetworkFactory.getAdNetworkName() + " From: " + adNetworkObject.bid + " To: " + almadaAdInfo.ecpm);
            adNetworkObject.bid = Float.parseFloat(almadaAdInfo.ecpm);
        }

        //Add ad to the cache
        if (cacheManager.getSelectedAd(adUnitId) != null) {
            // A bid above the selected ad's is added even when the cache is at its limit. An equal
            // or lower bid is added only below the limit. Example: selected 2.0, new 2.5 is always
            // added, new 1.5 only if not full.
            if (cacheManager.getSelectedAd(adUnitId).bid < adNetworkObject.bid) {
                cacheManager.addAdToTheCache(adUnitId, adNetworkObject);
            } else if (!cacheManager.iscachedlimitreached(adUnitId)) {
                cacheManager.addAdToTheCache(adUnitId, adNetworkObject);
            }
        } else {
            cacheManager.addAdToTheCache(adUnitId, adNetworkObject);
        }
        // the current adNetworkObject is the selected ad in the cache
        if (cacheManager.getSelectedAd(adUnitId).waterfallId.equals(adNetworkObject.waterfallId)) {
            cacheManager.getSelectedAd(adUnitId).lateReceivedAdDelivered = true;
        }

        // if the cache is full, stop all threads
        if (cacheManager.iscachedlimitreached(adUnitId)) {
            adNetworksMultiThreading.stopAllThreads();
        } else {
            // if the cache is not full, request for another ad
            adNetworksMultiThreading.onAdResponseReceived(almadaAdInfo);
        }
    }

    /**
     * Called when an ad fails to load.
     *
     * @param almadaAdInfo Information about the ad.
     * @param isTimeOut         Whether the failure is due to a timeout.
     */
    @Override
    public void onAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean isTimeOut, String failedToLoadErrorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] Ad failed to load for " + almadaAdInfo.adNetwork + " isTimeOut: " + isTimeOut + " Error Message: " + failedToLoadErrorMessage);

        if (getPlacementFromThisSequence(almadaAdInfo) == null) {
            return;
        }
        // Only the first response counts, so a failure after a load or an earlier failure is
        // dropped.
        if (hasPlacementAlreadyResponded(almadaAdInfo)) {
            return;
        }
        // Once the sequence has stopped, failures are neither recorded nor passed on.
        if (sequenceStopped) {
            return;
        }
        SelectedAdNetworkInfo adNetworkObject = getPlacementFromThisSequence(almadaAdInfo);
        if (isTimeOut) {
            adNetworkObject.hasTimedOut = true;
        }
        adNetworkObject.failedToLoadErrorMessage = failedToLoadErrorMessage;
        adNetworkObject.adLoadResponseTimeMillis = System.currentTimeMillis();
        adNetworkObject.hasResponded = true;
        // A failure also advances the threading system, the same as a load.
        adNetworksMultiThreading.onAdResponseReceived(almadaAdInfo);
    }

    /**
     * Start the caching multi-threading sequence.
     *
     * @param adUnitId        The ad unit ID.
     * @param indexInWaterfall The index in waterfall for the sequence.
     */
    @Override
    public void startSequence(String adUnitId, int indexInWaterfall) {
        AlmadaLogger.getInstance().log("[ALMADA] " + getClass().getSimpleName() + "Started -->");
        this.adUnitId = adUnitId;
        // Ends before the waterfall is grouped, so adNetworksMultiThreading stays null on this
        // path.
        if (cacheManager.iscachedlimitreached(adUnitId)) {
            AlmadaLogger.getInstance().log("[ALMADA] Cache is full, ending caching sequence");
            endSequence();
            return;
        }
        modifyWaterfallBasedOnSequence(receivedWaterfall, indexInWaterfall);
        // No eligible entries means no threads are started and the sequence ends at once.
        if(adNetworksWaterfall.isEmpty()) {
            endSequence();
            return;
        }
        adNetworksMultiThreading.startThreadingSystem(adUnitId);
    }

    /**
     * End the sequence.
     */
    @Override
    public void endSequence() {
        super.endSequence();
        // Null when the sequence ended before grouping, such as on a full cache.
        if (adNetworksMultiThreading != null) {
            adNetworksMultiThreading.stopAllThreads();
        }
    }
}
