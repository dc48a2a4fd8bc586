/*
 * Receives banner events from the ad networks and forwards each one both to the loading sequence
 * of its ad unit and to the bridge callbacks. createAndStartSequence builds a
 * BannerLoadingSequenceManager from the current waterfall for an ad unit and starts it at sequence
 * 0. Later events find that sequence through the ad unit in their ad info. Loads also record the
 * session eCPM, and show failures update the selected network and its delivery report.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.Objects;

public class BannerLoadingHandler extends LoadingHandlerBase implements IAlmadaBannerAdCallbacks {


    /**
     * The bridge callbacks receive loaded, failed-to-load, impression, did-show, failed-to-show
     * and click events.
     */
    protected IAlmadaBannerAdCallbacks almadaBridgeBannerAdCallbacks;

    public BannerLoadingHandler(CacheManager cacheManager, AdNetworkInitialisationManagerBase initialisationManager, AdsRequestManager adsRequestManager, Activity current, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, HistoricalECPMsManager historicalECPMsManager, IAlmadaBannerAdCallbacks almadaBridgeBannerAdCallbacks, ITimedOutAdsInterface timedOutAdsInterface) {
        super(cacheManager, initialisationManager, adsRequestManager, current, waterfallAndDeliveryReportManager, historicalECPMsManager, timedOutAdsInterface);

        this.almadaBridgeBannerAdCallbacks = almadaBridgeBannerAdCallbacks;
        // Registering here means network banner events arrive in this class's
        // IAlmadaBannerAdCallbacks methods.
        initialisationManager.setAdNetworksBannerCallbacks(this);
    }

    @Override
    protected void fireBridgeLoadedCallback(AlmadaAdInfo almadaAdInfo) {

        // A null ad info is dropped, so the bridge never gets a load event without ad info.
        if(almadaAdInfo == null)return;

        almadaBridgeBannerAdCallbacks.onBannerAdLoaded(almadaAdInfo);
    }

    @Override
    protected void fireBridgeFailToLoadCallback(String errorMessage){
        // There is no ad info here. The error message is passed in the third argument.
        almadaBridgeBannerAdCallbacks.onBannerAdFailedToLoad(null, false, errorMessage);
    }

    @Override
    protected void createAndStartSequence(String adUnitId) {
        // put replaces any sequence that already exists for the ad unit, so only the newest
        // sequence receives later events.
        adLoadingSequences.put(adUnitId, new BannerLoadingSequenceManager(initialisationManager.getCurrentWaterfallFromResponse(adUnitId), initialisationManager, context, cacheManager, waterfallAndDeliveryReportManager, this, timedOutAdsInterface));
        // Every sequence starts at index 0.
        Objects.requireNonNull(adLoadingSequences.get(adUnitId)).startSequence(adUnitId, 0);
    }

    @Override
    public void onBannerAdLoaded(AlmadaAdInfo almadaAdInfo) {
        if(almadaAdInfo == null)return;

        // Notify the bridge and the loading sequence
        fireBridgeLoadedCallback(almadaAdInfo);

        // requireNonNull throws when no sequence was created for the ad unit, so loads must come
        // after createAndStartSequence for that unit.
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdLoaded(almadaAdInfo);

        // The session eCPM is recorded only after the bridge and the sequence have handled the
        // load.
        historicalECPMsManager.addCurrentSessionECPM(almadaAdInfo.adUnit, almadaAdInfo.ecpm);
    }

    @Override
    public void onBannerAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean timedOut, String errorMessage) {
        // A failure without ad info carries no ad unit, so it cannot be routed to a sequence and
        // is ignored.
        if(almadaAdInfo == null)return;
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdFailedToLoad(almadaAdInfo, timedOut, errorMessage);
    }

    @Override
    public void onBannerAdDidShow(AlmadaAdInfo almadaAdInfo) {
        if(almadaAdInfo == null)return;
        AlmadaLogger.getInstance().log("[ALMADA] Banner ad did show for: " + almadaAdInfo.adNetwork);
    }

    @Override
    public void onBannerAdImpressionDataLoaded(AlmadaAdInfo almadaAdInfo) {
        if(almadaAdInfo == null)return;

        // The sequence receives the impression data before the bridge does.
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdImpressionData(almadaAdInfo);

        almadaBridgeBannerAdCallbacks.onBannerAdImpressionDataLoaded(almadaAdInfo);
        // The bridge learns of a show only here, after impression data; onBannerAdDidShow itself
        // only logs.
        almadaBridgeBannerAdCallbacks.onBannerAdDidShow(almadaAdInfo);
    }

    @Override
    public void onBannerAdFailedToShow(AlmadaAdInfo almadaAdInfo, String errorMessage) {
        if(almadaAdInfo == null)return;

        // The selected network's show failure is recorded and reported before the bridge is told.
        setSelectedAdNetworkFailedToShowAndSendDeliveryReport(almadaAdInfo.adUnit, errorMessage);

        almadaBridgeBannerAdCallbacks.onBannerAdFailedToShow(almadaAdInfo, errorMessage);
    }

    @Override
    public void onBannerAdClicked(AlmadaAdInfo almadaAdInfo) {
        if(almadaAdInfo == null)return;

        almadaBridgeBannerAdCallbacks.onBannerAdClicked(almadaAdInfo);
    }

    @Override
    public void onBannerAdPreloaded(String adNetworkName, String adUnitId){
        AlmadaLogger.getInstance().log("[ALMADA] Banner ads preloaded for: " + adNetworkName);

        // Recorded per ad unit and ad network.
        initialisationManager.setAdNetworkPreloadedAds(adUnitId, adNetworkName);
    }

}
