/*
 * Runs its stages in list order and moves on as each one reports through onSequenceStageCompleted.
 * The placements each stage chose are collected in one shared list, used to look items up, to find
 * where the next stage resumes in the waterfall, and to build the waterfall report. Load, failure
 * and impression callbacks are routed to the stage at currentStep. The constructor calls
 * setUpLoadingSequence, and startSequence must come before any callback because it sets adUnitId.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Callbacks.IOnSequenceCompletedCallback;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.IAdLoadingSequence;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.List;

//Runs each sequence like Bidding, Aggregator etc in order and sends the waterfall and delivery reports
public abstract class BaseAdLoadingSequenceManager implements IAdLoadingSequence, IOnSequenceCallbacks
{
    /**
     * Null until startSequence; every cache and report call is keyed by it.
     */
    protected String adUnitId;
    protected List<AdResponseData.Waterfall> waterfalls;
    protected AdNetworkInitialisationManagerBase initialisationManagerBase;
    protected Activity context;
    protected CacheManager cacheManager;
    protected WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager;
    /**
     * Filled only by setUpLoadingSequence; empty would make every get(currentStep) throw.
     */
    protected List<LoadingSequenceBase> loadingSequence;
    /**
     * Grows in stage order and is never cleared, so it holds every placement chosen so far.
     */
    protected List<SelectedAdNetworkInfo> selectedAdNetworkInfo;
    protected IOnSequenceCompletedCallback onSequenceCompletedCallback;
    protected ITimedOutAdsInterface timedOutAdsInterface;

    /**
     * Index of the stage receiving callbacks; on ending it is clamped to the last stage so later
     * callbacks still reach a valid stage.
     */
    protected int currentStep = 0;
    protected boolean sequenceCompletedAndReadyToLoadNewAd = false;
    protected boolean sequenceCompleted = false;
    /**
     * Once true, ads that load late are cached marked as timed out.
     */
    private boolean waterfallReportSent = false;
    /**
     * Set by any load and checked in endSequence to hold back the no-ad callback.
     */
    private boolean impressionHasBeenLoaded = false;
    private boolean bridgeLoadedCallbackHasBeenSent = false;

    public BaseAdLoadingSequenceManager(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, IOnSequenceCompletedCallback onSequenceCompletedCallback, ITimedOutAdsInterface timedOutAdsInterface)
    {
        this.waterfalls = waterfalls;
        this.initialisationManagerBase = initialisationManagerBase;
        this.context = context;
        this.cacheManager = cacheManager;
        this.waterfallAndDeliveryReportManager = waterfallAndDeliveryReportManager;
        this.loadingSequence = new ArrayList<>();
        this.selectedAdNetworkInfo = new ArrayList<>();
        this.onSequenceCompletedCallback = onSequenceCompletedCallback;
        this.timedOutAdsInterface = timedOutAdsInterface;
        // Runs inside the superclass constructor, so subclass field initialisers have not run yet
        // when it is called.
        setUpLoadingSequence();
    }

    protected abstract void setUpLoadingSequence();

    public boolean isSequenceCompletedAndReadyToLoadNewAd() { return sequenceCompletedAndReadyToLoadNewAd; }

    public boolean isSequenceCompleted()
    {
        return sequenceCompleted;
    }

    /**
     * Also holds back the no-ad callback in endSequence.
     */
    public void setBridgeLoadedCallHasBeenSet()
    {
        bridgeLoadedCallbackHasBeenSent = true;
    }

    @Override
    public void onSequenceStageCompleted(List<SelectedAdNetworkInfo> selectedAdNetworkInfo, boolean doWaterfallReport)
    {
        this.selectedAdNetworkInfo.addAll(selectedAdNetworkInfo);
        currentStep++;
        // A stage may ask for a report mid-sequence, but it is only sent if something is cached.
        if (doWaterfallReport && cacheManager.getSelectedAd(adUnitId) != null)
        {
            sendWaterfallReport();
        }
        // Example: three stages, stage 2 completes, step becomes 3 > 2, so it is clamped to 2 and
        // the sequence ends. A prior stopSequence also lands here because sequenceCompleted is
        // already true. With nothing cached, the report still goes out after ending, with a null
        // selection.
        if (currentStep > loadingSequence.size() - 1 || sequenceCompleted)
        {
            currentStep = loadingSequence.size() - 1;
            endSequence();
            if (cacheManager.getSelectedAd(adUnitId) == null)
            {
                sendWaterfallReport();
            }
            return;
        }

        // The next stage resumes just after the last plain waterfall item used so far.
        loadingSequence.get(currentStep).startSequence(adUnitId, getLastAdIndexInWaterfall());
    }

    @Override
    public void onLateAdReceived(AlmadaAdInfo adInfo)
    {
        SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);

        if (selectedAdNetworkInfo == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] No placement found for, must be from previous request " + adInfo.adNetwork);
            return;
        }

        // Unknown items were returned above; a known one is marked loaded and responded as at a
        // normal load.
        selectedAdNetworkInfo.adLoaded = true;
        selectedAdNetworkInfo.adLoadResponseTimeMillis = System.currentTimeMillis();
        selectedAdNetworkInfo.hasResponded = true;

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

        // Before the waterfall report the late ad is cached as a normal result; after it, the ad
        // is cached flagged as timed out, and if it became the selection it is marked as a
        // delivered late ad.
        if (!waterfallReportSent && cacheManager.canAdBeCached(adUnitId, selectedAdNetworkInfo))
        {
            selectedAdNetworkInfo.hasTimedOut = false;
            cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);
        }
        else if (waterfallReportSent && cacheManager.canAdBeCached(adUnitId, selectedAdNetworkInfo))
        {
            selectedAdNetworkInfo.hasTimedOut = true;
            cacheManager.addAdToTheCache(adUnitId, selectedAdNetworkInfo);

            if (cacheManager.getSelectedAd(adUnitId).waterfallId.equals(adInfo.waterfallItemId))
            {
                cacheManager.getSelectedAd(adUnitId).lateReceivedAdDelivered = true;
            }
        }
    }

    @Override
    public void onAdLoaded(AlmadaAdInfo adInfo)
    {
        // Any load counts, even one the stage later treats as late.
        impressionHasBeenLoaded = true;
        // The per-item timer is keyed by waterfall item id and stopped before the stage sees the
        // result.
        UtilityClass.getInstance().stopTimeBasedProcess(adInfo.waterfallItemId);
        loadingSequence.get(currentStep).onAdLoaded(adInfo);
    }

    @Override
    public void onAdFailedToLoad(AlmadaAdInfo adInfo, boolean timedOut, String errorMessage)
    {
        UtilityClass.getInstance().stopTimeBasedProcess(adInfo.waterfallItemId);
        loadingSequence.get(currentStep).onAdFailedToLoad(adInfo, timedOut, errorMessage);
    }

    @Override
    public void startSequence(String adUnitId, int lastAdIndexInWaterfall)
    {
        this.adUnitId = adUnitId;
        loadingSequence.get(currentStep).startSequence(adUnitId, lastAdIndexInWaterfall);
    }

    @Override
    public void stopSequence()
    {
        // Ending first means that if the stage reports completion while stopping,
        // onSequenceStageCompleted takes its end branch instead of starting another stage.
        endSequence();
        loadingSequence.get(currentStep).stopSequence();
    }

    @Override
    public void onAdImpressionData(AlmadaAdInfo adInfo)
    {
        loadingSequence.get(currentStep).onAdImpressionData(adInfo);
        SelectedAdNetworkInfo selectedAdNetworkInfo = findWaterfallItemInList(adInfo.waterfallItemId);

        if (UtilityClass.getInstance().doesAdNetworkPlacementBidNeedUpdated(adInfo.adNetwork) && selectedAdNetworkInfo != null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] Bid Updated for " + adInfo.adNetwork + " From: " + selectedAdNetworkInfo.bid + " To: " + adInfo.ecpm);
            selectedAdNetworkInfo.bid = Float.parseFloat(adInfo.ecpm);
        }

        // Unlike the banner version, the impression is always reported against the cached
        // selection and as viewable.
        sendWaterfallReport();
        sendDeliveryReportSuccess(true);
    }

    @Override
    public void endSequence()
    {
        sequenceCompleted = true;

        // The no-ad callback fires only if nothing loaded and no bridge callback was sent; either
        // flag keeps the sequence from being marked ready for a new load here.
        if (!impressionHasBeenLoaded && !bridgeLoadedCallbackHasBeenSent)
        {
            sequenceCompletedAndReadyToLoadNewAd = true;
            onSequenceCompletedCallback.onSequenceCompletedAndNoAdWasLoaded(adUnitId);
        }

        AlmadaLogger.getInstance().log("[ALMADA] All Stages Completed for: " + getClass().getSimpleName());
    }

    @Override
    public void onAdClosed(AlmadaAdInfo adInfo)
    {
        // Closing the shown ad is the other way the sequence becomes ready for a new load.
        sequenceCompletedAndReadyToLoadNewAd = true;
    }

    protected int getLastAdIndexInWaterfall()
    {
        if (selectedAdNetworkInfo.isEmpty())
        {
            return 0;
        }
        
        // Scans backwards, skipping bid, aggregator and second-auction entries. Example: [bid,
        // waterfall item at index 2, aggregator] gives 3; none found gives 0.
        for (int i = selectedAdNetworkInfo.size() - 1; i >= 0; i--)
        {
            if (selectedAdNetworkInfo.get(i) != null && !selectedAdNetworkInfo.get(i).isSecondAuction && !selectedAdNetworkInfo.get(i).isAggregator && !selectedAdNetworkInfo.get(i).type.equals("bid"))
            {
                return selectedAdNetworkInfo.get(i).currentWaterfallIndex + 1;
            }
        }

        return 0;
    }

    protected SelectedAdNetworkInfo findWaterfallItemInList(String waterfallItemId)
    {
        if (selectedAdNetworkInfo.isEmpty())
        {
            return null;
        }

        for (SelectedAdNetworkInfo info : selectedAdNetworkInfo)
        {
            // First match wins; null entries and entries with an empty id are skipped.
            if (info != null && !info.waterfallId.isEmpty() && info.waterfallId.equals(waterfallItemId))
            {
                return info;
            }
        }

        return null;
    }

    protected void sendWaterfallReport()
    {
        // The flag is set before sending, and the selection passed may be null when nothing is
        // cached.
        waterfallReportSent = true;
        waterfallAndDeliveryReportManager.sendWaterfallReport(adUnitId, cacheManager.getSelectedAd(adUnitId), selectedAdNetworkInfo);
    }

    protected void sendDeliveryReportSuccess(boolean isViewableImpression)
    {
        waterfallAndDeliveryReportManager.sendDeliveryReport(adUnitId, cacheManager.getSelectedAd(adUnitId), "delivered", isViewableImpression);
    }

    /**
     * Used for re-deliveries whose info is not the cached selection.
     */
    protected void sendDeliveryReportSuccess(SelectedAdNetworkInfo selectedAdNetworkInfo, boolean isViewableImpression)
    {
        waterfallAndDeliveryReportManager.sendDeliveryReport(adUnitId, selectedAdNetworkInfo, "delivered", isViewableImpression);
    }
}
