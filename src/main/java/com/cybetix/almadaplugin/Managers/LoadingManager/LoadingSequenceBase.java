/*
 * Runs one stage of ad loading for an ad unit: a subclass trims the received waterfall into
 * sequenceWaterfall, and placements are then loaded one at a time in that order. Each load is
 * started on the UI thread. The next placement is tried only when the current one reports
 * onAdLoaded or onAdFailedToLoad, or when it is skipped for missing network data or cache rules.
 * Each started placement is kept in selectedAdNetworkInfo and matched back to responses by
 * waterfall item ID, and loaded ads go into the CacheManager. endSequence acts once, setting
 * sequenceStopped and handing the placement list to the stage-completed callback.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.IAdLoadingSequence;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingSequenceBase implements IAdLoadingSequence
{
    protected String adUnitId;
    /**
     * Position in sequenceWaterfall, not in the network's full waterfall; it only grows, and each
     * increment is followed by a bounds check that ends the sequence past the last item.
     */
    protected int currentWaterfallIndex = 0;
    /**
     * Set by endSequence and never cleared, so a stopped sequence loads nothing more and cannot
     * report completion twice.
     */
    protected boolean sequenceStopped = false;
    /**
     * isSecondAuction and isAggregator are copied into each placement built by
     * getSelectedAdNetworkInfoFromWaterfall, and isSecondAuction is also passed to the network's
     * loadAd.
     */
    protected boolean isSecondAuction = false;
    protected boolean sendWaterfallReportAtSequenceEnd = false;
    protected boolean isAggregator = false;

    /**
     * The placements this stage will try, filled by modifyWaterfallBasedOnSequence from
     * receivedWaterfall.
     */
    protected List<AdResponseData.Waterfall>      sequenceWaterfall = new ArrayList<>();
    protected IOnSequenceCallbacks                onSequenceCallbacks;
    protected AdNetworkInitialisationManagerBase  initialisationManagerBase;
    protected Activity                            context;
    protected List<AdResponseData.Waterfall>      receivedWaterfall;
    /**
     * Every placement this sequence has started, in load order; entries stay after a failure or
     * timeout so a late response can still be matched.
     */
    protected List<SelectedAdNetworkInfo>         selectedAdNetworkInfo;
    protected CacheManager                        cacheManager;
    
    
    public LoadingSequenceBase(List<AdResponseData.Waterfall> receivedWaterfall, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks callbacks){
        this.initialisationManagerBase = initialisationManagerBase;
        this.context = context;
        this.cacheManager = cacheManager;
        this.onSequenceCallbacks = callbacks;
        this.receivedWaterfall = receivedWaterfall;
        this.selectedAdNetworkInfo = new ArrayList<>();
    }
    
    /**
     * Impression and close events are ignored by this stage.
     */
    @Override
    public void onAdImpressionData(AlmadaAdInfo impressionData)
    {

    }
    
    @Override
    public void onAdClosed(AlmadaAdInfo impressionData)
    {

    }
    
    protected void loadAdNetwork(BaseAdNetwork adNetworkFactory, int waterfallIndex, SelectedAdNetworkInfo networkSelected, float CPMFloor, boolean isSecondAuction)
    {
        // runOnUiThread runs the body at once when already on the UI thread and otherwise queues
        // it; in the queued case the log reads currentWaterfallIndex when the body runs, while
        // waterfallIndex is the value passed in.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlmadaLogger.getInstance().log("[ALMADA] Loading " + adNetworkFactory.getAdNetworkName() + " AdType: " + networkSelected.adType + " price: " + networkSelected.bid + " type: " + networkSelected.type + "  Index: " + currentWaterfallIndex + "/" + (sequenceWaterfall.size() -1));
                adNetworkFactory.loadAd(networkSelected.adNetworkData, waterfallIndex, CPMFloor, isSecondAuction);
            }
        });
    }

    protected BaseAdNetwork getBaseAdNetworkToLoad(){
        // Looks up the current item's ad_network_id among initialised networks; null means the
        // network is not initialised, and loadNextPlacement then skips the item.
        // currentWaterfallIndex must be within sequenceWaterfall.
        if (initialisationManagerBase.getAdNetworksInitialised().containsKey(sequenceWaterfall.get(currentWaterfallIndex).ad_network_id)){
            return initialisationManagerBase.getAdNetworksInitialised().get(sequenceWaterfall.get(currentWaterfallIndex).ad_network_id);
        }
        else{
            return null;
        }
    }
    
    protected SelectedAdNetworkInfo getPlacementFromThisSequence(AlmadaAdInfo impressionData)
    {
        // A response without a waterfall item ID cannot be matched to a placement.
        if (impressionData == null || (impressionData.waterfallItemId == null || impressionData.waterfallItemId.isEmpty()))
            return  null;
        
        if (selectedAdNetworkInfo != null && !selectedAdNetworkInfo.isEmpty())
        {
            // Loops over a copy of the list, so additions to selectedAdNetworkInfo do not disturb
            // the loop.
            ArrayList<SelectedAdNetworkInfo> tempList = new ArrayList<>(selectedAdNetworkInfo);
            for (SelectedAdNetworkInfo temp : tempList)
            {
                if (temp != null && temp.waterfallId != null && temp.waterfallId.equals(impressionData.waterfallItemId))
                    return temp;
                }
        }
        // Cannot find an already associated placement, this is a late impression data received
        return null;
    }
    
    protected boolean hasPlacementAlreadyResponded(AlmadaAdInfo impressionData)
    {
        // Unknown data counts as already responded: null input, an empty list or no match all
        // return true, which makes onAdFailedToLoad ignore it; a match returns its hasResponded
        // flag.
        if (impressionData == null)
            return true;

        if (selectedAdNetworkInfo != null && !selectedAdNetworkInfo.isEmpty())
        {
            ArrayList<SelectedAdNetworkInfo> tempList = new ArrayList<>(selectedAdNetworkInfo);
            for (SelectedAdNetworkInfo temp : tempList)
            {
                
                if (temp != null && temp.waterfallId != null && temp.waterfallId.equals(impressionData.waterfallItemId))
                    return temp.hasResponded;
            }
        }
        return true;
    }

    protected AdNetworkData getAdNetworkDataToLoad()
    {
        // Asks the initialisation manager for this ad unit's data from the current item's network;
        // that data carries the network's own response and full waterfall.
        return initialisationManagerBase.getAdNetworkDataFromAdNetwork(adUnitId, sequenceWaterfall.get(currentWaterfallIndex).ad_network_id);
    }

    protected void loadNextPlacement()
    {
        if (sequenceStopped)
            return;
        
        AdNetworkData data = getAdNetworkDataToLoad();
        
        // indexInWaterfall is the item's position in the network's full waterfall, which can
        // differ from currentWaterfallIndex when the stage uses only part of it.
        int waterfallIndex = sequenceWaterfall.get(currentWaterfallIndex).indexInWaterfall;
        // Items that cannot be loaded are skipped: no initialised network, no data or waterfall,
        // or an index outside that waterfall, so with 5 items an index of 5 or -1 is skipped. Each
        // skip recurses, so a run of unloadable items nests one call per item.
        if (getBaseAdNetworkToLoad() == null ||data == null || data.responseData == null || data.responseData.waterfall == null || waterfallIndex < 0 || waterfallIndex >= data.responseData.waterfall.size()) 
        {
            AlmadaLogger.getInstance().log("[ALMADA] getBaseAdNetworkToLoad is null, skipping to next placement ");
            currentWaterfallIndex++;
            // Past the last item the stage ends instead of recursing, which also keeps
            // get(currentWaterfallIndex) in range on the next call.
            if (currentWaterfallIndex > (sequenceWaterfall.size() - 1))
            {
                endSequence();
                return;
            }
            
            loadNextPlacement();
            return;
        }
        SelectedAdNetworkInfo placementSelected = getSelectedAdNetworkInfoFromWaterfall(data, getBaseAdNetworkToLoad(),sequenceWaterfall.get(currentWaterfallIndex), isAggregator, isSecondAuction);
        
        // When the ad unit already has a selected ad, a placement the cache will not accept is not
        // loaded.
        if ( cacheManager.isSelectedAdAvailable(adUnitId) &&  !cacheManager.canAdBeCached(adUnitId, placementSelected) )
        {
            // A full cache ends the whole stage, but only for a placement of type "waterfall";
            // other types, or a cache that is not full, go on to the next check.
            if ( cacheManager.iscachedlimitreached(adUnitId) && placementSelected.type.equals("waterfall")) {
                AlmadaLogger.getInstance().log("[ALMADA] Placement failed To load, cache limit reached!");
                endSequence();
                return;
            }
            else if ( !cacheManager.canAdBeCached(adUnitId, placementSelected) )
            {
                AlmadaLogger.getInstance().log("[ALMADA] Placement failed To load, cannot be cached " + sequenceWaterfall.get(currentWaterfallIndex).ad_network_id + " Type: " + sequenceWaterfall.get(currentWaterfallIndex).type + " bid: " + placementSelected.bid);
                currentWaterfallIndex++;
    
                if (currentWaterfallIndex > (sequenceWaterfall.size() - 1))
                {
                    endSequence();
                    return;
                }
                loadNextPlacement();
            } else /// Report placement errors for the already cached placement
            {
                // Report the placement as failed to load
                AlmadaAdInfo dummyImpressionData = new AlmadaAdInfo();
                dummyImpressionData.waterfallItemId = placementSelected.waterfallId;

                AlmadaLogger.getInstance().log("[ALMADA] Placement failed To load! " + sequenceWaterfall.get(currentWaterfallIndex).ad_network_id + " Type: " + sequenceWaterfall.get(currentWaterfallIndex).type);
                onAdFailedToLoad(dummyImpressionData, false, null);
            }
            
        } else
        {
            // Add placement regardless to list in case we had timeout and ad was loaded late
            addPlacementToList(placementSelected);
            
            // The floor passed to the network comes from the bid of the ad unit's currently
            // selected ad; see getCurrentCPMFloor.
            loadAdNetwork(getBaseAdNetworkToLoad(), waterfallIndex, placementSelected, getCurrentCPMFloor(placementSelected.adNetworkFactory.getAdNetworkName()), isSecondAuction);
        }
    }
    
    public void addPlacementToList(SelectedAdNetworkInfo placement)
    {
        selectedAdNetworkInfo.add(placement);
    }

    protected float getCurrentCPMFloor(String adNetworkName)
    {
        // The floor starts at 0 and becomes the selected ad's bid when there is one. Uplift
        // applies only when both the uplift and that bid are above zero, so with no selected ad
        // the floor stays 0 whatever the uplift. A bid of 2.0 with uplift 0 gives a floor of 2.0.
        float currentHighestPrice = 0.0f;
        if (cacheManager.getSelectedAd(adUnitId) != null)
            currentHighestPrice = cacheManager.getSelectedAd(adUnitId).bid;

        float percentageUplift = initialisationManagerBase.getAdunitPercentageUplift(adNetworkName, adUnitId);
        if ( percentageUplift > 0.0f && currentHighestPrice > 0.0f)
        {
            currentHighestPrice = UtilityClass.getInstance().calculateUpliftedValue(currentHighestPrice, percentageUplift);
        }

        AlmadaLogger.getInstance().log("[ALMADA] Percentage Uplift: " + currentHighestPrice);
        
        return currentHighestPrice;
    }
    
    protected SelectedAdNetworkInfo getSelectedAdNetworkInfoFromWaterfall(AdNetworkData data, BaseAdNetwork adNetworkFactory, AdResponseData.Waterfall waterfallItem, boolean isAggregator, boolean isSecondAuction)
    {
        // Builds a fresh placement record for one waterfall item from the item, the network's
        // response data and per-network settings from the initialisation manager.
        SelectedAdNetworkInfo selected = new SelectedAdNetworkInfo();
        selected.adRequestId = data.responseData.ads_request_id;
        // Both request ID fields start from the same response value.
        selected.originalAdRequestId = data.responseData.ads_request_id;
        selected.adUnitId = data.adUnitId;
        selected.waterfallId = waterfallItem.id;
        selected.currentWaterfallIndex = waterfallItem.indexInWaterfall;
        selected.type = waterfallItem.type;
        selected.adType = data.adType;
        selected.waterfallItemsHash = data.responseData.waterfall_checksum;
        selected.adNetworkFactory = adNetworkFactory;
        // The load start time is stamped here, just before the load is posted, and pairs with
        // adLoadResponseTimeMillis set on the response.
        selected.adLoadStartTimeMillis = System.currentTimeMillis();
        selected.bid = waterfallItem.price;
        selected.isAggregator = isAggregator;
        selected.isSecondAuction = isSecondAuction;
        selected.placementId = adNetworkFactory.getPlacementID(waterfallItem);
        selected.SetAdNetworkData(data);
        selected.waterfallItemRaw = data.responseData.GetRawWaterfallWithWaterfallId(waterfallItem.id);
        selected.waterfallItem = waterfallItem;
        // Zero-impact preload is looked up by network name and by whether the item's type is
        // "bid".
        selected.isZeroImpactPreload = initialisationManagerBase.isZeroImpactPreload(adNetworkFactory.getAdNetworkName(), waterfallItem.type.equals("bid"));
        selected.canBeCached = initialisationManagerBase.canBidAdBeCached(adNetworkFactory.getAdNetworkName());
        selected.enableHybridLoading = initialisationManagerBase.isHybridLoadingSupported(adNetworkFactory.getAdNetworkName());
        selected.mustShow = waterfallItem.must_show;
        selected.sessionId = data.responseData.sessionId;
        selected.waterfall = data.responseData.waterfall;

        return  selected;
    }
    
    @Override
    public void onAdLoaded(AlmadaAdInfo impressionData)
    {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + this.getClass().getSimpleName() + " - " + impressionData.adNetwork + " price: " + impressionData.ecpm);

        // A response with no matching placement is passed on through onLateAdReceived and does not
        // change this sequence.
        if (getPlacementFromThisSequence(impressionData) == null && impressionData != null)
        {
            // Not part of this sequence, send it back in case this placement exists in another sequence
            AlmadaLogger.getInstance().log("[ALMADA] Ad late received for " + impressionData.adNetwork);
            onSequenceCallbacks.onLateAdReceived(impressionData);
            return;
        }
        
        SelectedAdNetworkInfo selected = getPlacementFromThisSequence(impressionData);
        
        // A second response is ignored unless the placement timed out. A late load after a timeout
        // clears the timeout and the error, then counts as loaded; the sequence already moved on
        // at the timeout, so it does not move on again.
        boolean loadedAfterTimeOut = false;
        if (hasPlacementAlreadyResponded(impressionData))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Ad already responded for " + impressionData.adNetwork);
            if (!selected.hasTimedOut)
                return;
            else
            {
                selected.hasTimedOut = false;
                selected.failedToLoadErrorMessage = "";
                loadedAfterTimeOut = true;
            }
        }
        
        // The load is recorded even when the sequence is already stopped; the step to the next
        // placement then does nothing, because loadNextPlacement and endSequence both return early
        // once stopped.
        selected.adLoaded = true;
        selected.adLoadResponseTimeMillis = System.currentTimeMillis();
        selected.hasResponded = true;
        // For managed placements the reported ecpm replaces the waterfall price; Float.parseFloat
        // throws NumberFormatException if ecpm is not a number.
        if (impressionData.managedAdNetworkId != null && !impressionData.managedAdNetworkId.isEmpty())
        {
            selected.managed_ad_network_id = impressionData.managedAdNetworkId;
            selected.bid = Float.parseFloat(impressionData.ecpm);
        }
        
        // For networks that UtilityClass picks by name, the bid is also replaced by the reported
        // ecpm.
        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(selected.adNetworkFactory.getAdNetworkName()))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + selected.adNetworkFactory.getAdNetworkName() + " From: " + selected.bid + " To: " + impressionData.ecpm);
            selected.bid = Float.parseFloat(impressionData.ecpm);
        }
        
        // The loaded placement goes into the cache before the sequence moves on, including a load
        // that arrives after a timeout.
        cacheManager.addAdToTheCache(adUnitId, selected);
        if (loadedAfterTimeOut)
            return;
        currentWaterfallIndex++;
        if (currentWaterfallIndex > (sequenceWaterfall.size() - 1))
        {
            endSequence();
            return;
        }
        
        loadNextPlacement();
    }
    
    @Override
    public void onAdFailedToLoad(AlmadaAdInfo impressionData, boolean isTimeOut, String failedToLoadErrorMessage)
    {
        AlmadaLogger.getInstance().log("[ALMADA] Ad failed to load for " + impressionData.adNetwork + " isTimeOut: " + isTimeOut + " Error Message: " + failedToLoadErrorMessage);

        // Failures are ignored for unknown placements, for placements that already responded
        // (including ones that timed out earlier) and for stopped sequences, so each placement
        // moves the sequence on at most once through this method.
        if (getPlacementFromThisSequence(impressionData) == null || hasPlacementAlreadyResponded(impressionData) || sequenceStopped)
            return;
        
        SelectedAdNetworkInfo selected = getPlacementFromThisSequence(impressionData);
        
        // A timeout still counts as a response, so the sequence moves on now; hasTimedOut lets a
        // later onAdLoaded for the same placement be accepted.
        if (isTimeOut)
            selected.hasTimedOut = true;

        selected.failedToLoadErrorMessage = failedToLoadErrorMessage;
        selected.adLoadResponseTimeMillis = System.currentTimeMillis();
        selected.hasResponded = true;
        currentWaterfallIndex++;
        
        if (currentWaterfallIndex > (sequenceWaterfall.size() - 1))
        {
            endSequence();
            return;
        }
        
        loadNextPlacement();
    }
    
    /**
     * Based on the sequence to be executed, we will edit this waterfall
     */
    protected abstract void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int lastAdIndexInWaterfall);
    
    @Override
    public void startSequence(String adUnitId, int lastAdIndexInWaterfall)
    {
        AlmadaLogger.getInstance().log("[ALMADA] " + this.getClass().getSimpleName() + "Started -->");
        // adUnitId is set here, and the cache and data lookups in loadNextPlacement depend on it,
        // so this must run before any placement loads.
        this.adUnitId = adUnitId;
        
        // The subclass fills sequenceWaterfall from the received waterfall, from the given index where
        // the stage uses it.
        modifyWaterfallBasedOnSequence(receivedWaterfall, lastAdIndexInWaterfall);
        
        // An empty stage ends at once, which still reports completion with an empty placement
        // list.
        if (sequenceWaterfall.isEmpty())
        {
            AlmadaLogger.getInstance().log("[ALMADA] Waterfall is Empty, ending Sequence");
            endSequence();
            return;
        }
        
        loadNextPlacement();
    }
    
    @Override
    public void stopSequence(){
        endSequence();
    }
    
    @Override
    public void endSequence()
    {
        // The guard makes endSequence act once: stopSequence, a full cache and the last
        // placement's response can all reach it, but the callback fires only the first time.
        if (sequenceStopped)
            return;
        
        sequenceStopped = true;
        
        AlmadaLogger.getInstance().log("[ALMADA] " + this.getClass().getSimpleName() + "Completed -->");
        
        // Reports every placement started, loaded or not, together with
        // sendWaterfallReportAtSequenceEnd.
        onSequenceCallbacks.onSequenceStageCompleted(selectedAdNetworkInfo, sendWaterfallReportAtSequenceEnd);
    }
}
