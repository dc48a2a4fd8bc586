/*
 * Routes rewarded-ad events between the ad networks, one loading sequence per ad unit, and the
 * bridge callbacks. The constructor registers this handler with the initialisation manager through
 * setAdNetworksRewardedCallbacks. createAndStartSequence builds a RewardedLoadingSequenceManager
 * from the ad unit's current waterfall, keeps it in adLoadingSequences and starts it. Load results
 * go to that sequence. Show, click, close and reward events go to the bridge, and a show or a
 * failed show also stops the sequence. Every callback ignores a null adInfo.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.Objects;

public class RewardLoadingHandler extends LoadingHandlerBase implements IAlmadaRewardedAdCallbacks {


    private final IAlmadaRewardedAdCallbacks almadaBridgeRewardedAdCallbacks;

    public RewardLoadingHandler(CacheManager cacheManager,
                                AdNetworkInitialisationManagerBase initialisationManager,
                                AdsRequestManager adsRequestManager,
                                Activity context,
                                WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, HistoricalECPMsManager historicalECPMsManager,
                                IAlmadaRewardedAdCallbacks almadaBridgeRewardedAdCallbacks,
                                ITimedOutAdsInterface timedOutAdsInterface){
        super(cacheManager, initialisationManager, adsRequestManager, context, waterfallAndDeliveryReportManager, historicalECPMsManager, timedOutAdsInterface);
        this.almadaBridgeRewardedAdCallbacks = almadaBridgeRewardedAdCallbacks;

        initialisationManager.setAdNetworksRewardedCallbacks(this);
    }

    //create loading sequences for this waterfall and start sequence
    @Override
    protected void createAndStartSequence(String adUnitId) {
        // Putting a new sequence under the same ad unit replaces any earlier one in the map, and
        // the handler itself is passed as the sequence-completed callback.
        adLoadingSequences.put(adUnitId,
                new RewardedLoadingSequenceManager(
                        initialisationManager.getCurrentWaterfallFromResponse(adUnitId),
                        initialisationManager,
                        context,
                        cacheManager,
                        waterfallAndDeliveryReportManager,
                        this,
                        timedOutAdsInterface));


        // The sequence starts from the first waterfall position, index 0.
        Objects.requireNonNull(adLoadingSequences.get(adUnitId)).startSequence(adUnitId, 0);
    }

    @Override
    protected void fireBridgeLoadedCallback(AlmadaAdInfo loadedAdInfo) {
        if(loadedAdInfo == null){
            return;
        }

        almadaBridgeRewardedAdCallbacks.onRewardedAdLoaded(loadedAdInfo);
    }

    @Override
    protected void fireBridgeFailToLoadCallback(String error) {
        // A failure at handler level has no particular ad, so the bridge gets a null adInfo and a
        // timed-out flag of false.
        almadaBridgeRewardedAdCallbacks.onRewardedAdFailedToLoad(null, false, error);
    }

    @Override
    public void onRewardedAdLoaded(AlmadaAdInfo adInfo) {

        if(adInfo == null){
            return;
        }

        //currentCacheAd is used to check if the ecpm of the loaded ad is at least the bid of the currently cached ad,
        // if so we tell the bridge that we have a new ad
        SelectedAdNetworkInfo currentCacheAd = cacheManager.getSelectedAd(adInfo.adUnit);
        // With nothing cached the threshold stays 0, so any non-negative eCPM is reported. With a
        // cached bid of 1.5, an ecpm of "2.0" fires the bridge callback and "1.2" does not. A
        // non-numeric ecpm makes Float.parseFloat throw NumberFormatException.
        float currentCacheAdBid = 0;
        if(currentCacheAd != null){ currentCacheAdBid = currentCacheAd.bid; }

        //fire the loaded callback if that is the case
        if(Float.parseFloat(adInfo.ecpm) >= currentCacheAdBid){
            fireBridgeLoadedCallback(adInfo);
        }

        // The sequence gets every loaded ad whatever its price, and the eCPM is recorded for this
        // session. If no sequence exists for adInfo.adUnit, requireNonNull throws
        // NullPointerException.
        Objects.requireNonNull(adLoadingSequences.get(adInfo.adUnit)).onAdLoaded(adInfo);
        historicalECPMsManager.addCurrentSessionECPM(adInfo.adUnit, adInfo.ecpm);
    }

    @Override
    public void onRewardedAdFailedToLoad(AlmadaAdInfo adInfo, boolean hasTimedOut, String message) {

        if(adInfo == null){
            return;
        }

        // Load failures go only to this ad unit's sequence; the bridge is not told from here.
        Objects.requireNonNull(adLoadingSequences.get(adInfo.adUnit)).onAdFailedToLoad(adInfo, hasTimedOut, message);

    }

    @Override
    public void onRewardedAdDidShow(AlmadaAdInfo adInfo) {
        if(adInfo == null){
            return;
        }

        //stop the loading sequence
        stopSequence(adInfo.adUnit);
        // Loading for this ad unit is already stopped by the time the bridge hears the ad showed.
        almadaBridgeRewardedAdCallbacks.onRewardedAdDidShow(adInfo);
    }

    @Override
    public void onRewardedAdImpressionDataLoaded(AlmadaAdInfo adInfo) {

        if(adInfo == null){
            return;
        }

        // The sequence sees the impression data before the bridge does, and this also needs a
        // sequence for the ad unit.
        Objects.requireNonNull(adLoadingSequences.get(adInfo.adUnit)).onAdImpressionData(adInfo);
        almadaBridgeRewardedAdCallbacks.onRewardedAdImpressionDataLoaded(adInfo);
    }

    @Override
    public void onRewardedAdClicked(AlmadaAdInfo adInfo) {

        if(adInfo == null){
            return;
        }

        almadaBridgeRewardedAdCallbacks.onRewardedAdClicked(adInfo);
    }

    @Override
    public void onRewardedAdDidClose(AlmadaAdInfo adInfo) {

        if(adInfo == null){
            return;
        }

        //we preload after closing the ad
        onAdDisplayedAndClosed(adInfo);

        // The shared close handling runs before the bridge is notified.
        almadaBridgeRewardedAdCallbacks.onRewardedAdDidClose(adInfo);
    }

    @Override
    public void onRewardUser(AlmadaAdInfo adInfo) {

        if(adInfo == null){
            return;
        }

        almadaBridgeRewardedAdCallbacks.onRewardUser(adInfo);

    }

    @Override
    public void onRewardedAdFailedToShow(AlmadaAdInfo adInfo, String error) {

        if(adInfo == null){
            return;
        }

        // The steps run in this order: stop loading, record the show error on the selected network
        // and send the delivery report, run the same close handling as a normal close, then notify
        // the bridge.
        AlmadaLogger.getInstance().log("[ALMADA] onRewardedAdFailedToShow: " + error);

        //failed to show ads, should stop waterfall and try again
        stopSequence(adInfo.adUnit);

        //sets the selected placement with the network delivery error, so the waterfall and delivery report
        //maintains the details on the delivery ping
        setSelectedAdNetworkFailedToShowAndSendDeliveryReport(adInfo.adUnit, error);

        //we preload after closing the ad
        onAdDisplayedAndClosed(adInfo);

        almadaBridgeRewardedAdCallbacks.onRewardedAdFailedToShow(adInfo, error);
    }
}
