/*
 * Banner version of the sequence manager: it picks the order of its stages from whether the
 * waterfall holds any "bid" item and from the load-only-waterfall setting. It reports each load or
 * failure to the timed-out-ads interface by ad unit. On an impression it sends the waterfall and
 * delivery reports for the cached selection, or a re-delivery report for an ad that arrived late.
 * Ending the sequence requests new ads and removes the selected ad from the cache.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCompletedCallback;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class BannerLoadingSequenceManager extends BaseAdLoadingSequenceManager
{
    /**
     * Waterfall item ids passed to onLateAdReceived; an id is removed once its impression goes out
     * as a re-delivery. Ids are added without a duplicate check, and remove drops only one
     * occurrence.
     */
    private List<String> lateReceivedAds = new ArrayList<>();

    public BannerLoadingSequenceManager(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, IOnSequenceCompletedCallback onSequenceCompletedCallback, ITimedOutAdsInterface timedOutAdsInterface)
    {
        super(waterfalls, initialisationManagerBase, context, cacheManager, waterfallAndDeliveryReportManager, onSequenceCompletedCallback, timedOutAdsInterface);
    }

    @Override
    public void onAdFailedToLoad(AlmadaAdInfo adInfo, boolean timedOut, String errorMessage)
    {
        super.onAdFailedToLoad(adInfo, timedOut, errorMessage);
        // Runs after super, so the current stage has already handled the failure. The lookup only
        // finds items handed over by stages that have already completed, so an item of the stage
        // still running yields null and no timed-out bookkeeping.
        SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);

        // A real failure takes the item off the timed-out list, while a timeout puts it on.
        if (!timedOut)
        {
            if (selectedAdNetworkInfo != null)
            {
                timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(adInfo.adUnit, selectedAdNetworkInfo);
            }
        }
        else
        {
            if (selectedAdNetworkInfo != null)
            {
                timedOutAdsInterface.onAdTimedOut(adInfo.adUnit, selectedAdNetworkInfo);
            }
        }
    }


    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        super.onAdLoaded(adInfo);
        // As with failures, null for items of the running stage, so only placements of completed
        // stages are cleared from the timed-out list.
        SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);

        if (selectedAdNetworkInfo != null)
        {
            timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(adInfo.adUnit, selectedAdNetworkInfo);
        }
    }

    @Override
    protected void setUpLoadingSequence()
    {
        // With a bid item and bidding allowed the order is bid, aggregator, waterfall, second
        // auction; otherwise it is waterfall, aggregator, second auction.
        if (isBiddingAdPresentInWaterfall() && !UtilityClass.getInstance().getLoadOnlyWaterfallAds())
        {
            // Only this stage is built with the flag that sends a waterfall report when the stage
            // ends.
            loadingSequence.add(new BiddingSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this, true));
            loadingSequence.add(new AggregatorSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this));
            loadingSequence.add(new WaterfallSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this));
            loadingSequence.add(new SecondAuctionSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this, false));
        }
        else
        {
            loadingSequence.add(new WaterfallSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this));
            loadingSequence.add(new AggregatorSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this));
            loadingSequence.add(new SecondAuctionSequenceBanner(waterfalls, initialisationManagerBase, context, cacheManager, this, false));
        }
    }

    @Override
    public void onAdImpressionData(AlmadaAdInfo adInfo)
    {
        // Same steps as the base version up to the bid update, but with different reporting
        // afterwards, so super is not called.
        loadingSequence.get(currentStep).onAdImpressionData(adInfo);
        SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);

        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(adInfo.adNetwork) && selectedAdNetworkInfo != null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + adInfo.adNetwork + " From: " + selectedAdNetworkInfo.bid + " To: " + adInfo.ecpm);
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        // Normal case: an ad is cached and this item was not flagged late, so both reports
        // describe the cached selection, with the impression sent as not viewable.
        if (cacheManager.getSelectedAd(adUnitId) != null && !lateReceivedAds.contains(adInfo.waterfallItemId))
        {
            sendWaterfallReport();
            sendDeliveryReportSuccess(false);
        }
        else
        {
            // Otherwise the report is built from the impression itself. For example, item w1
            // arrives late, so the list is [w1]; its impression sends a re-delivery and empties
            // the list, and a later impression of w1 with an ad cached takes the normal branch.
            SelectedAdNetworkInfo info = getSelectedAdNetworkInfoFromAdInfo(adInfo);
            info.isReDelivery = true;
            AlmadaLogger.getInstance().log("[ALMADA] No placement found, will send re delivery for: " + adInfo.adNetwork + " adUnit: " + adInfo.adUnit + " adsRequestId: " + adInfo.adsRequestId);
            sendDeliveryReportSuccess(info,false);

            if (lateReceivedAds.contains(adInfo.waterfallItemId))
            {
                lateReceivedAds.remove(adInfo.waterfallItemId);
            }
        }
    }

    @Override
    public void onLateAdReceived(AlmadaAdInfo adInfo)
    {
        // Replaces the base behaviour entirely: the placement is not marked loaded and nothing is
        // cached, only the id is recorded.
        lateReceivedAds.add(adInfo.waterfallItemId);
    }

    @Override
    public void endSequence()
    {
        // Does not call super, so the no-ad callback fires even after an impression or bridge
        // callback. New ads are requested before the cached selection is removed.
        waterfallAndDeliveryReportManager.doAdsRequest(adUnitId);
        cacheManager.removeSelectedAd(adUnitId);
        sequenceCompletedAndReadyToLoadNewAd = true;
        sequenceCompleted = true;
        onSequenceCompletedCallback.onSequenceCompletedAndNoAdWasLoaded(adUnitId);
        AlmadaLogger.getInstance().log("[ALMADA] All Stages Completed for: " + getClass().getSimpleName());
    }

    /**
     * The index is fixed at 0 and the start time is now. Float.parseFloat throws on a null or
     * non-numeric ecpm, and the factory is whatever the initialised-networks map holds for the
     * network name.
     */
    private SelectedAdNetworkInfo getSelectedAdNetworkInfoFromAdInfo(AlmadaAdInfo adInfo)
    {
        SelectedAdNetworkInfo selectedAdNetworkInfo = new SelectedAdNetworkInfo();

        selectedAdNetworkInfo.adRequestId = adInfo.adsRequestId;
        selectedAdNetworkInfo.waterfallId = adInfo.waterfallItemId;
        selectedAdNetworkInfo.adUnitId = adInfo.adUnit;
        selectedAdNetworkInfo.currentWaterfallIndex = 0;
        selectedAdNetworkInfo.type = adInfo.adUnitName;
        selectedAdNetworkInfo.adType = adInfo.adFormat;
        selectedAdNetworkInfo.waterfallItemsHash = adInfo.waterfallHash;
        selectedAdNetworkInfo.adNetworkFactory = initialisationManagerBase.getAdNetworksInitialised().get(adInfo.adNetwork);
        selectedAdNetworkInfo.adLoadStartTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        selectedAdNetworkInfo.placementId = adInfo.placement;
        selectedAdNetworkInfo.isZeroImpactPreload = initialisationManagerBase.isZeroImpactPreload(adInfo.adNetwork, adInfo.adUnitName.equals("bid"));

        return selectedAdNetworkInfo;
    }

    /**
     * True at the first item whose type is "bid"; a null or empty list gives false.
     */
    private boolean isBiddingAdPresentInWaterfall()
    {
        if (waterfalls != null && !waterfalls.isEmpty())
        {
            for (int i = 0; i < waterfalls.size(); i++)
            {
                if (waterfalls.get(i).type.equals("bid"))
                {
                    return true;
                }
            }
        }

        return false;
    }
}
