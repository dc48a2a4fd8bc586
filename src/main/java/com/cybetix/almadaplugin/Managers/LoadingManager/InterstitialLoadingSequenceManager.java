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

// This class is responsible for managing the loading sequence of interstitial ads. It creates the bidding, aggregator, waterfall, second auction and caching sequences responsible for the overall ad loading process
public class InterstitialLoadingSequenceManager extends BaseAdLoadingSequenceManager {



    /**
     * Constructor for InterstitialLoadingSequenceManager.
     *
     * @param receivedWaterfall          The waterfall received from the server.
     * @param initialisationManagerBase  The initialization manager for the ad networks.
     * @param context                    The activity context.
     * @param cacheManager               The manager for the ad cache.
     * @param waterfallAndDeliveryReportManager The manager for waterfall and delivery reports.
     * @param onSequenceCompletedCallback The callback for handling the completion of the sequence.
     * @param timedOutAdsInterface        The interface for handling timed-out ads.
     */
    public InterstitialLoadingSequenceManager(List<AdResponseData.Waterfall> receivedWaterfall, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, IOnSequenceCompletedCallback onSequenceCompletedCallback, ITimedOutAdsInterface timedOutAdsInterface) {
        super(receivedWaterfall, initialisationManagerBase, context, cacheManager, waterfallAndDeliveryReportManager, onSequenceCompletedCallback, timedOutAdsInterface);
    }

    /**
     * Callback method for handling ad loading failure.
     *
     * @param almadaAdInfo         Information about the failed ad.
     * @param isTimeOut         Indicates if the failure was due to a timeout.
     * @param failedToLoadErrorMessage The error message associated with the failure.
     */
    @Override
    public void onAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean isTimeOut, String failedToLoadErrorMessage) {
        // Base handling runs first. The timed-out list is updated only afterwards.
        super.onAdFailedToLoad(almadaAdInfo, isTimeOut, failedToLoadErrorMessage);

        // Null when the waterfall item id is not in this manager's list. The timed-out list is
        // then left unchanged.
        SelectedAdNetworkInfo adNetworkObject = findWaterfallItemInList(almadaAdInfo.waterfallItemId);

        // A failure that is not a timeout is a final answer, so any earlier timeout entry for it
        // is removed.
        if (!isTimeOut) {
            if (adNetworkObject != null) {
                timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(almadaAdInfo.adUnit, adNetworkObject);
            }
            return;
        }

        if (adNetworkObject != null) {
            // A timeout is registered so a later response from the same placement can still be
            // handled.
            timedOutAdsInterface.onAdTimedOut(almadaAdInfo.adUnit, adNetworkObject);
        }

    }

    /**
     * Callback method for handling ad loading success.
     *
     * @param almadaAdInfo Information about the loaded ad.
     */
    @Override
    public void onAdLoaded(AlmadaAdInfo almadaAdInfo) {
        super.onAdLoaded(almadaAdInfo);

        // A load after an earlier timeout takes the placement off the timed-out list.
        SelectedAdNetworkInfo adNetworkObject = findWaterfallItemInList(almadaAdInfo.waterfallItemId);

        if (adNetworkObject != null) {
            timedOutAdsInterface.checkAndRemoveAdFromTimedOutList(almadaAdInfo.adUnit, adNetworkObject);
        }
    }

    /**
     * Sets up the loading sequence for interstitial ads.
     */
    @Override
    protected void setUpLoadingSequence() {
        // Sequences are added in this order: bidding, aggregator, waterfall, second auction,
        // caching. All of them share the same waterfall list, cache and initialisation manager.
        if (!UtilityClass.getInstance().getLoadOnlyWaterfallAds())
            loadingSequence.add(new BiddingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this, false));
        loadingSequence.add(new AggregatorSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
        loadingSequence.add(new WaterfallMultiThreadingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
        loadingSequence.add(new SecondAuctionSequence(waterfalls, initialisationManagerBase, context, cacheManager, this, true));
        loadingSequence.add(new CachingMultiThreadingSequence(waterfalls, initialisationManagerBase, context, cacheManager, this));
    }
}
