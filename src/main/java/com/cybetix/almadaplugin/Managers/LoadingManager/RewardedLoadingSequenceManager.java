/*
 * Runs rewarded-ad loading for one waterfall. It builds the list of sub-sequences and keeps the
 * timed-out-ads list in step with load results. After the base class handles a load or a failure,
 * the matching waterfall entry is looked up. A load, or a failure without a timeout, removes that
 * entry from the timed-out list. A timeout is reported through onAdTimedOut instead.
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
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.List;

public class RewardedLoadingSequenceManager extends BaseAdLoadingSequenceManager {

    public RewardedLoadingSequenceManager(List<AdResponseData.Waterfall> waterfall,
                                          AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context,
                                          CacheManager cacheManager,
                                          WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager,
                                          IOnSequenceCompletedCallback onSequenceCompletedCallback,
                                          ITimedOutAdsInterface timedOutAdsInterface) {
        super(waterfall, initialisationManagerBase, context, cacheManager, waterfallAndDeliveryReportManager, onSequenceCompletedCallback, timedOutAdsInterface);
    }

    @Override
    public void onAdFailedToLoad(AlmadaAdInfo adInfo, boolean hasTimedOut, String error) {

        // The base handling runs before the timed-out list is touched.
        super.onAdFailedToLoad(adInfo, hasTimedOut, error);

        // This is null when the waterfall item id matches no entry, and then the timed-out list is
        // left unchanged.
        final SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);
        // A plain failure clears any earlier timeout record for the placement, while a timeout is
        // passed on through onAdTimedOut.
        if(!hasTimedOut){
            if(selectedAdNetworkInfo != null){
                timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(adInfo.adUnit, selectedAdNetworkInfo);
            }
        }
        else{
            if(selectedAdNetworkInfo != null){
                timedOutAdsInterface.onAdTimedOut(adInfo.adUnit, selectedAdNetworkInfo);
            }
        }
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo) {
        super.onAdLoaded(adInfo);

        // A successful load removes the placement from the timed-out list, so a placement that
        // timed out and then answered late is cleared too.
        final SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);
        if(selectedAdNetworkInfo != null){
            timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(adInfo.adUnit, selectedAdNetworkInfo);
        }
    }

    //override the set up of the loading sequence to be for reward ads
    @Override
    protected void setUpLoadingSequence() {

        // Sub-sequences are added in this order, and bidding is left out when only waterfall ads
        // are to be loaded. The second-auction step is the one built with
        // sendWaterfallReportAtSequenceEnd set to true.
        if (!UtilityClass.getInstance().getLoadOnlyWaterfallAds())
            loadingSequence.add(new BiddingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this, false));
        loadingSequence.add(new AggregatorSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
        loadingSequence.add(new WaterfallMultiThreadingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
        loadingSequence.add(new SecondAuctionSequence(waterfalls, initialisationManagerBase, context, cacheManager, this, true));
        loadingSequence.add(new CachingMultiThreadingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
    }

}
