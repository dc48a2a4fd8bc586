/*
 * Loads ads for one ad unit by grouping the plain waterfall entries by ad network and handing the
 * groups to AdNetworksMultiThreading, so that several networks load in parallel rather than one
 * placement at a time. startSequence stops at once if the cache for the unit is full. Otherwise it
 * builds the per-network map, keeping only entries priced above the ad already cached, and starts
 * the threading helper. Load results come back through onAdLoaded and onAdFailedToLoad. A success
 * updates the placement's bid, may store it in the cache and stops all threads. A failure records
 * the response and forwards it to the helper. endSequence also stops the threads once the helper
 * exists.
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
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaterfallMultiThreadingSequence extends LoadingSequenceBase
{
    /**
     * Created only in modifyWaterfallBasedOnSequence, so it is still null when startSequence ends
     * early on a full cache.
     */
    private AdNetworksMultiThreading adNetworksMultiThreading;
    /**
     * Keyed by ad_network_id. Each list keeps the received order, because entries are appended as
     * the loop walks the received waterfall.
     */
    private HashMap<String, List<AdResponseData.Waterfall>> adNetworksWaterfall = new HashMap<String, List<AdResponseData.Waterfall>>();

    public WaterfallMultiThreadingSequence(List<AdResponseData.Waterfall> sortedWaterfall, AdNetworkInitialisationManagerBase platformManager, Activity activity, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks)
    {
        super(sortedWaterfall, platformManager, activity, cacheManager, onSequenceCallbacks);
    }

    @Override
    // Groups the plain waterfall entries priced above the cached ad by ad network
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int sequence)
    {
        // Stays zero when nothing is cached, so any entry with a positive price qualifies.
        float selectedAdBid = 0;

        if (cacheManager.isSelectedAdAvailable(adUnitId)) {
            selectedAdBid = cacheManager.getSelectedAd(adUnitId).bid;
        }

        for (int i=0; i < receivedWaterfall.size(); i++) {
            // Only plain waterfall entries take part; second-auction and aggregator entries are
            // left out.
            if(receivedWaterfall.get(i).type.equals("waterfall") && receivedWaterfall.get(i).waterfall_second_auction == false && !receivedWaterfall.get(i).is_aggregator){
                String adNetworkId = receivedWaterfall.get(i).ad_network_id;

                if(!adNetworksWaterfall.containsKey(adNetworkId)){
                    // The price must be strictly greater. With a cached bid of 1.5, entries priced
                    // 2.0, 1.5 and 0.8 leave only the 2.0 entry in the map.
                    if(receivedWaterfall.get(i).price > selectedAdBid){
                        List<AdResponseData.Waterfall> waterfallData = new ArrayList<AdResponseData.Waterfall>();
                        // Records the entry's position in the full received list, not in the
                        // per-network list.
                        receivedWaterfall.get(i).indexInWaterfall = i;
                        waterfallData.add(receivedWaterfall.get(i));
                        adNetworksWaterfall.put(adNetworkId, waterfallData);
                    }
                } else {
                    if(receivedWaterfall.get(i).price > selectedAdBid){
                        receivedWaterfall.get(i).indexInWaterfall = i;
                        adNetworksWaterfall.get(adNetworkId).add(receivedWaterfall.get(i));
                    }
                }
            }
        }

        // Built even when the map is empty; startSequence checks for emptiness before starting any
        // thread.
        adNetworksMultiThreading = new AdNetworksMultiThreading(adNetworksWaterfall, initialisationManagerBase, cacheManager, this);
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + adInfo.adNetwork + " price: " + adInfo.ecpm);

        SelectedAdNetworkInfo selectedAdNetworkInfo;

        // A response that matches no placement of this sequence is passed on as a late ad and
        // otherwise ignored.
        if (getPlacementFromThisSequence(adInfo) == null && adInfo != null) {
            AlmadaLogger.getInstance().log("[ALMADA] Ad late received for " + adInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(adInfo);
            return;
        }

        selectedAdNetworkInfo = getPlacementFromThisSequence(adInfo);

        // currentWaterfallIndex indexes the full received waterfall, and that entry is marked as
        // executed.
        receivedWaterfall.get(selectedAdNetworkInfo.currentWaterfallIndex).isExecuted = true;

        // A second load after a timeout is accepted. The timeout flag and error are cleared so it
        // counts as a load. Any other repeated response is dropped.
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

        selectedAdNetworkInfo.adLoaded = true;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;

        // For a managed network the id is copied and the bid is taken from the reported ecpm.
        // Float.parseFloat throws NumberFormatException on text that is not a number.
        if (adInfo.managedAdNetworkId != null && !adInfo.managedAdNetworkId.isEmpty()) {
            selectedAdNetworkInfo.managed_ad_network_id = adInfo.managedAdNetworkId;
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        // For networks the utility flags, the stored bid is replaced by the ecpm reported at load
        // time.
        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName()))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for "+selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName()+" From: " + selectedAdNetworkInfo.bid + " To: " + adInfo.ecpm);
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        //store the selected ad
        if (cacheManager.getSelectedAd(adUnitId) != null) {
            // A bid higher than the cached selection is always added. An equal or lower bid is
            // added only while the cache has room. For example, with 2.0 cached and 1.0 loaded,
            // the 1.0 ad is kept only if the limit is not reached.
            if (cacheManager.getSelectedAd(adUnitId).bid < selectedAdNetworkInfo.bid) {
                cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
            }else{
                if(!cacheManager.iscachedlimitreached(adUnitId)){
                    cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
                }
            }
        } else {
            cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
        }
        // The first successful load stops every thread.
        adNetworksMultiThreading.stopAllThreads();
    }

    @Override
    public void endSequence() {
        super.endSequence();
        // Guards the case where the sequence ended before the helper was created.
        if(adNetworksMultiThreading !=null){
            adNetworksMultiThreading.stopAllThreads();
        }

    }

    @Override
    public void startSequence(String adUnitId, int sequence)
    {
        AlmadaLogger.getInstance().log("[ALMADA] " + getClass().getSimpleName() + "Started -->");

        this.adUnitId = adUnitId;

        // Checked before any grouping, so a full cache starts no loading at all.
        if(cacheManager.iscachedlimitreached(adUnitId)){
            AlmadaLogger.getInstance().log("[ALMADA] Cache is full, ending waterfall sequence");
            endSequence();
            return;
        }

        modifyWaterfallBasedOnSequence(receivedWaterfall, sequence);

        // No entry beat the cached bid, so there is nothing to load.
        if (adNetworksWaterfall.isEmpty()) {
            endSequence();
            return;
        }
        adNetworksMultiThreading.startThreadingSystem(adUnitId);
    }

    @Override
    public void onAdFailedToLoad(AlmadaAdInfo adInfo, boolean isTimeOut, String errorMessage)
    {
        AlmadaLogger.getInstance().log("[ALMADA] Ad failed to load for " + adInfo.adNetwork + " isTimeOut: " + isTimeOut + " Error Message: " + errorMessage);
        SelectedAdNetworkInfo selectedAdNetworkInfo;

        if (getPlacementFromThisSequence(adInfo) == null) {
            return;
        }

        selectedAdNetworkInfo = getPlacementFromThisSequence(adInfo);

        // Failures are dropped once the placement has responded or the sequence has stopped. The
        // entry is marked executed only after this check, unlike in onAdLoaded.
        if (hasPlacementAlreadyResponded(adInfo) || sequenceStopped) {
            return;
        }
        receivedWaterfall.get(selectedAdNetworkInfo.currentWaterfallIndex).isExecuted= true;
        if (isTimeOut) {
            selectedAdNetworkInfo.hasTimedOut = true;
        }

        selectedAdNetworkInfo.failedToLoadErrorMessage = errorMessage;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;

        // Only failures are forwarded to the threading helper; a success stops its threads
        // instead.
        adNetworksMultiThreading.onAdResponseReceived(adInfo);
    }


}
