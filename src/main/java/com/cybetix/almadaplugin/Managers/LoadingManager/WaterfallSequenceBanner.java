/*
 * Runs the banner waterfall one placement at a time inside a time window. The entries are filtered
 * as in the plain waterfall. startSequence reads a waterfall timeout and starts a timer that sets
 * timeOutComplete, and loadNextPlacement ends the sequence once that flag is set. Each successful
 * load destroys the previously cached banner, caches the new one, and ends the sequence only after
 * a refresh interval.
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

public class WaterfallSequenceBanner extends LoadingSequenceBase {

    /**
     * Set only by the waterfall timer callback. It is read before each next placement, so the
     * timer does not end a load that is already running.
     */
    private boolean timeOutComplete = false;

    public WaterfallSequenceBanner(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase platformManager, Activity activity, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks)
    {
        super(waterfalls, platformManager, activity, cacheManager, onSequenceCallbacks);
    }

    @Override
    // Modify the received waterfall data based on the sequence
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int sequence)
    {
        for (int i=0; i < receivedWaterfall.size(); i++) {
            if(receivedWaterfall.get(i).type.equals("waterfall") && receivedWaterfall.get(i).waterfall_second_auction == false && !receivedWaterfall.get(i).is_aggregator){
                receivedWaterfall.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(receivedWaterfall.get(i));
            }
        }
    }

    @Override
    protected void loadNextPlacement() {
        // Once the window has passed, no further placement starts.
        if(timeOutComplete){
            endSequence();
            return;
        }
        super.loadNextPlacement();
    }

    @Override
    public void startSequence(String adUnitId, int sequence)
    {
        AlmadaLogger.getInstance().log("[ALMADA] " + getClass().getSimpleName() + "Started -->");

        this.adUnitId = adUnitId;

        modifyWaterfallBasedOnSequence(receivedWaterfall, sequence);

        // No plain waterfall entries means nothing to load.
        if (sequenceWaterfall.isEmpty()) {
            endSequence();
            return;
        }
        // The timeout is looked up with the ad network of the first received entry, not the first
        // filtered one.
        int timeOut = initialisationManagerBase.getBannerWaterfallTimeOutValue(receivedWaterfall.get(0).ad_network_id, adUnitId);
        // A zero or negative timeout ends the sequence without loading anything.
        if(timeOut > 0) {
            // A random GUID serves as the key of the timed process.
            UtilityClass.getInstance().startTimeBasedProcess(UtilityClass.getInstance().getRandomGUID(), timeOut,new TimeBasedProcessHandler.ITimeOutComplete() {
                @Override
                public void onSuccess() {
                    timeOutComplete = true;
                }
            });
        } else {
            endSequence();
            return;
        }
        // The first placement loads right after the timer starts.
        loadNextPlacement();
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        AlmadaLogger.getInstance().log("[ALMADA] --- Ad Loaded --- " + adInfo.adNetwork + " price: " + adInfo.ecpm);
        SelectedAdNetworkInfo selectedAdNetworkInfo;

        selectedAdNetworkInfo = getPlacementFromThisSequence(adInfo);

        // A load with no matching placement in this sequence is reported as late.
        if (selectedAdNetworkInfo == null  && adInfo != null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Waterfall Ad late received for! " + adInfo.adNetwork);
            onSequenceCallbacks.onLateAdReceived(adInfo);
            return;
        }

        // A repeat is accepted only after a timeout; its timeout flag and error are cleared.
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
        // Checked after the late check, so late ads are still reported once the sequence has
        // stopped.
        if(sequenceStopped){
            return;
        }
        selectedAdNetworkInfo.adLoaded = true;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;
        // The banner cached earlier is destroyed before the new one replaces it.
        if(cacheManager.getSelectedAd(adUnitId) != null)
        {
            cacheManager.getSelectedAd(adUnitId).adNetworkFactory.destroyBanner();
        }
        cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
        //check refresh time
        int timeOut = initialisationManagerBase.getBannerRefreshTimeOutValue(selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName(), adUnitId);

        // The refresh interval comes from the loaded network's name. endSequence runs when that
        // timer fires, not at once.
        UtilityClass.getInstance().startTimeBasedProcess(UtilityClass.getInstance().getRandomGUID(), timeOut ,new TimeBasedProcessHandler.ITimeOutComplete() {
            @Override
            public void onSuccess() {
                endSequence();
            }
        });
    }
}
