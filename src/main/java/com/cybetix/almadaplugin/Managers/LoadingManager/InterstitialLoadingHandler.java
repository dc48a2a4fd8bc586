package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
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

// This class implements the IAlmadaInterstitialAdCallbacks interface and provides methods
// to handle various interstitial ad events. It extends the LoadingHandlerBase class.
public class InterstitialLoadingHandler extends LoadingHandlerBase implements IAlmadaInterstitialAdCallbacks {

    /**
     * An instance of the IAlmadaInterstitialAdCallbacks interface to be used for bridging callbacks.
     */
    private final IAlmadaInterstitialAdCallbacks almadaBridgeInterstitialAdCallbacks;

    /**
     * Constructor for the InterstitialLoadingHandler.
     *
     * @param cacheManager                          The cache manager.
     * @param initialisationManager                 The ad network initialization manager.
     * @param adsRequestManager                     The ads request manager.
     * @param context                               The activity context.
     * @param waterfallAndDeliveryReportManager     The waterfall and delivery report manager.
     * @param historicalECPMsManager                The historical eCPM manager.
     * @param almadaBridgeInterstitialAdCallbacks  An implementation of IAlmadaInterstitialAdCallbacks for bridging callbacks.
     * @param timedOutAdsInterface                  The interface for handling timed-out ads.
     */
    public InterstitialLoadingHandler(CacheManager cacheManager,
                                      AdNetworkInitialisationManagerBase initialisationManager,
                                      AdsRequestManager adsRequestManager,
                                      Activity context,
                                      WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager,
                                      HistoricalECPMsManager historicalECPMsManager,
                                      IAlmadaInterstitialAdCallbacks almadaBridgeInterstitialAdCallbacks,
                                      ITimedOutAdsInterface timedOutAdsInterface) {
        super(cacheManager, initialisationManager, adsRequestManager, context, waterfallAndDeliveryReportManager, historicalECPMsManager, timedOutAdsInterface);
        this.almadaBridgeInterstitialAdCallbacks = almadaBridgeInterstitialAdCallbacks;
        // Routes every network's interstitial events to this handler, which forwards them to the
        // sequence and the bridge.
        this.initialisationManager.setAdNetworksInterstitialCallbacks(this);
    }

    /**
     * Event, called when the ad network SDK fires onAdLoaded
     *
     * @param almadaAdInfo The loaded ad information
     */
    @Override
    public void onInterstitialLoaded(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return;
        }
        SelectedAdNetworkInfo adNetworkSelected = null;
        adNetworkSelected = cacheManager.getSelectedAd(almadaAdInfo.adUnit);
        // With no selected ad the threshold is 0, so any non-negative eCPM reaches the bridge.
        float bidPrice = 0;
        if (adNetworkSelected != null) {
            bidPrice = adNetworkSelected.bid;
        }
	   // notify the bridge only if the price is at least the bid of the currently selected ad
        if (Float.parseFloat(almadaAdInfo.ecpm)>= bidPrice) {
            // Example: a selected bid of 1.2 with eCPM "1.5" notifies the bridge, while "1.0" does
            // not. Either way the sequence receives the ad below.
            fireBridgeLoadedCallback(almadaAdInfo);
        }

        // The bridge check runs first, against the cache as it was before the sequence adds this
        // ad. requireNonNull throws if no sequence exists for this ad unit.
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdLoaded(almadaAdInfo);
        // Recorded for every loaded ad, whether or not the bridge was notified.
        historicalECPMsManager.addCurrentSessionECPM(almadaAdInfo.adUnit, almadaAdInfo.ecpm);
    }

    /**
     * Event, called when the ad network SDK fires onAdFailedToLoad
     *
     * @param almadaAdInfo         The ad information that failed to load
     * @param isTimeOut                 Indicates if the failure was due to a timeout
     * @param failedToLoadErrorMessage  The error message for why the ad failed to load
     */
    @Override
    public void onInterstitialFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean isTimeOut, String failedToLoadErrorMessage) {
        if (almadaAdInfo == null) {
            return;
        }
	//forward failed to load event to loading sequence manager
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdFailedToLoad(almadaAdInfo, isTimeOut, failedToLoadErrorMessage);
    }

    /**
     * Event, called when the ad network SDK fires onAdDidShow
     *
     * @param almadaAdInfo The displayed ad information
     */
    @Override
    public void onInterstitialDidShow(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return;
        }
	  // stop the loading sequence as the ad has been displayed
        stopSequence(almadaAdInfo.adUnit);
        // The bridge hears of the show only after loading for the unit has stopped.
        almadaBridgeInterstitialAdCallbacks.onInterstitialDidShow(almadaAdInfo);
    }

    /**
     * Event, called when the ad network SDK fires onAdDisplayFailed
     *
     * @param almadaAdInfo    The ad information that failed to display
     * @param failedToShowMessage The error message for why the ad failed to display
     */
    @Override
    public void onInterstitialFailedToShow(AlmadaAdInfo almadaAdInfo, String failedToShowMessage) {
        if (almadaAdInfo == null) {
            return;
        }
	  // stop the loading sequence as the ad failed to display
        stopSequence(almadaAdInfo.adUnit);
        // The failed show is marked and reported before the shared close handling runs, and the
        // bridge is told last.
        setSelectedAdNetworkFailedToShowAndSendDeliveryReport(almadaAdInfo.adUnit, failedToShowMessage);
        onAdDisplayedAndClosed(almadaAdInfo);
        almadaBridgeInterstitialAdCallbacks.onInterstitialFailedToShow(almadaAdInfo, failedToShowMessage);
    }

    /**
     * Event, called when the ad network SDK fires onAdClicked
     *
     * @param almadaAdInfo The ad information that was clicked
     */
    @Override
    public void onInterstitialClicked(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return;
        }
        almadaBridgeInterstitialAdCallbacks.onInterstitialClicked(almadaAdInfo);
    }

    /**
     * Event, called when the ad network SDK fires onAdClosed
     *
     * @param almadaAdInfo The closed ad information
     */
    @Override
    public void onInterstitialClosed(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return;
        }
        // Shared close handling runs before the bridge callback.
        onAdDisplayedAndClosed(almadaAdInfo);
        almadaBridgeInterstitialAdCallbacks.onInterstitialClosed(almadaAdInfo);
    }

    /**
     * Event, called if an ad network provides us with the price paid to display this ad
     *
     * @param almadaAdInfo The ad impression data that was loaded
     */
    @Override
    public void onInterstitialImpressionDataLoaded(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return;
        }
        AlmadaLogger.getInstance().log("[ALMADA] Interstitial ImpressionDataLoaded: " + almadaAdInfo.adNetwork + " / " + almadaAdInfo.ecpm);
        // Throws if no loading sequence exists for the ad unit, and the bridge is then not
        // notified.
        Objects.requireNonNull(adLoadingSequences.get(almadaAdInfo.adUnit)).onAdImpressionData(almadaAdInfo);
        almadaBridgeInterstitialAdCallbacks.onInterstitialImpressionDataLoaded(almadaAdInfo);
    }

    /**
     * Event, called when the ad network fires onAdPreLoaded.
     */
    @Override
    public void onInterstitialAdPreloaded(String adNetworkName, String adUnitId) {
        AlmadaLogger.getInstance().log("[ALMADA] Interstitial ads preloaded for: " + adNetworkName);
        // Only recorded on the initialisation manager. No loading sequence is involved.
        initialisationManager.setAdNetworkPreloadedAds(adUnitId, adNetworkName);
    }

    /**
     * Method to fire the loaded callback for Almada.
     *
     * @param almadaAdInfo The ad information for which to fire the loaded callback.
     */
    @Override
    protected void fireBridgeLoadedCallback(AlmadaAdInfo almadaAdInfo) {
        if (almadaAdInfo == null) {
            return; // If almadaAdInfo is null, there's no event to report.
        }
        // Notify that the interstitial ad has been loaded via the callback.
        almadaBridgeInterstitialAdCallbacks.onInterstitialLoaded(almadaAdInfo);
    }

    /**
     * Method to fire the failed to load callback for Almada.
     *
     * @param failedToLoadErrorMessage The error message when the interstitial ad fails to load.
     */
    @Override
    protected void fireBridgeFailToLoadCallback(String failedToLoadErrorMessage) {
        // Notify that the interstitial ad failed to load via the callback.
        almadaBridgeInterstitialAdCallbacks.onInterstitialFailedToLoad(null, false, failedToLoadErrorMessage);
    }

    /**
     * Method to create and start a loading sequence for a given ad unit ID.
     *
     * @param adUnitId The ID of the ad unit for which to create and start the loading sequence.
     */
    @Override
    protected void createAndStartSequence(String adUnitId) {
        // Create a new InterstitialLoadingSequenceManager with the appropriate parameters.
        this.adLoadingSequences.put(adUnitId, new InterstitialLoadingSequenceManager(this.initialisationManager.getCurrentWaterfallFromResponse(adUnitId),
                this.initialisationManager, this.context, this.cacheManager, this.waterfallAndDeliveryReportManager, this, this.timedOutAdsInterface));
        // Start the loading sequence for the given ad unit ID with a zero-based index.
        Objects.requireNonNull(this.adLoadingSequences.get(adUnitId)).startSequence(adUnitId, 0);
    }
}
