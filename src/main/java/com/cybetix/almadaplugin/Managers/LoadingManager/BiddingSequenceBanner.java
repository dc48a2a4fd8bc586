/*
 * Banner bidding stage that takes every "bid" item of the waterfall in order. Each load that
 * belongs to it is cached as the ad unit's banner, replacing and destroying the previous one.
 * After the network's banner refresh time it moves to the next bid item, or ends once none are
 * left. A load from an item outside the stage goes back to the manager as a late ad.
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

//Banner bidding sequence
public class BiddingSequenceBanner extends LoadingSequenceBase
{
    public BiddingSequenceBanner(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks, boolean sendWaterfallReport)
    {
        super(waterfalls, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);
        this.sendWaterfallReportAtSequenceEnd = sendWaterfallReport;
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfalls, int lastAdIndexInWaterfall)
    {
        // Same filtering as the plain bidding stage, storing the positions on the shared waterfall
        // items.
        for (int i = 0; i < waterfalls.size(); i++)
        {
            if (waterfalls.get(i).type.equals("bid"))
            {
                waterfalls.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfalls.get(i));
            }
        }
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + adInfo.adNetwork + " price: " + adInfo.ecpm);

        // Loads from items this stage does not hold go to the manager as late ads.
        if (getPlacementFromThisSequence(adInfo) == null && adInfo != null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Ad late received for " + adInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(adInfo);
            return;
        }

        SelectedAdNetworkInfo selectedAdNetworkInfo = getPlacementFromThisSequence(adInfo);
        // A repeat response is ignored unless the item had timed out. In that case the timeout is
        // cleared and the load is handled normally, but the stage already moved on at the timeout.
        boolean loadedAfterTimeOut = false;
        if (hasPlacementAlreadyResponded(adInfo))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Ad already responded for " + adInfo.adNetwork);
            if (selectedAdNetworkInfo.hasTimedOut)
            {
                selectedAdNetworkInfo.hasTimedOut = false;
                selectedAdNetworkInfo.failedToLoadErrorMessage = "";
                loadedAfterTimeOut = true;
            }
            else
            {
                return;
            }
        }
        selectedAdNetworkInfo.adLoaded = true;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;

        // A managed network id makes the reported ecpm the bid.
        if (adInfo.managedAdNetworkId != null && !adInfo.managedAdNetworkId.isEmpty())
        {
            selectedAdNetworkInfo.managed_ad_network_id = adInfo.managedAdNetworkId;
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName()))
        {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName() + " From: " + selectedAdNetworkInfo.bid + " To: " + adInfo.ecpm);
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        // The previously cached banner is destroyed through its own factory before the new one
        // replaces it.
        if (cacheManager.getSelectedAd(adUnitId) != null)
        {
            cacheManager.getSelectedAd(adUnitId).adNetworkFactory.destroyBanner();
        }

        cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
        // No second refresh timer is started for a load after a timeout.
        if (loadedAfterTimeOut)
        {
            return;
        }

        //After the banner refresh time, move on to the next bid placement or end the sequence
        UtilityClass.getInstance().startTimeBasedProcess(UtilityClass.getInstance().getRandomGUID(), initialisationManagerBase.getBannerRefreshTimeOutValue(selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName(), adUnitId), new TimeBasedProcessHandler.ITimeOutComplete()
        {
            @Override
            public void onSuccess()
            {
                // Example: with two bid items, the timer at index 0 moves to 1 and loads it; the
                // timer at index 1 moves to 2 > 1 and ends the stage.
                currentWaterfallIndex++;

                if (currentWaterfallIndex > sequenceWaterfall.size() - 1)
                {
                    endSequence();
                    return;
                }

                loadNextPlacement();
            }
        });
    }
}
