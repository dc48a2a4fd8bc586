package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.AlmadaMediator;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Managers.HistoricalECPMsManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.Objects;

// This class is responsible for handling the loading and display of interstitial, rewarded, and banner ads.
// It implements the IAdsResponseCallbacks interface to react to ads request responses.
public class LoadingAndShowingManager implements AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks {

    /**
     * An instance of the InterstitialLoadingHandler used for managing interstitial ads.
     */
    private final LoadingHandlerBase interstitialLoadingHandler;

    /**
     * An instance of the RewardLoadingHandler used for managing rewarded ads.
     */
    private final LoadingHandlerBase rewardLoadingHandler;

    /**
     * An instance of the BannerLoadingHandler used for managing banner ads.
     */
    private final LoadingHandlerBase bannerLoadingHandler;

    /**
     * An instance of the CacheManager used for storing the cache ads.
     */
    private final CacheManager cacheManager;

    /**
     * An instance of the context
     */
    private final Activity context;

    /**
     * Constructor for the LoadingAndShowingManager.
     *
     * @param almadaBridgeInterstitialAdCallbacks  An implementation of IAlmadaInterstitialAdCallbacks for bridging interstitial callbacks.
     * @param almadaBridgeRewardedAdCallbacks      An implementation of IAlmadaRewardedAdCallbacks for bridging rewarded callbacks.
     * @param almadaBridgeBannerAdCallbacks        An implementation of IAlmadaBannerAdCallbacks for bridging banner callbacks.
     * @param cacheManager                          The cache manager.
     * @param initialisationManager                 The ad network initialization manager.
     * @param adsRequestManager                     The ads request manager.
     * @param context                               The activity context.
     * @param waterfallAndDeliveryReportManager     The waterfall and delivery report manager.
     * @param historicalECPMsManager                The historical eCPM manager.
     * @param timedOutAdsInterface                  The interface for handling timed-out ads.
     */
    public LoadingAndShowingManager(IAlmadaInterstitialAdCallbacks almadaBridgeInterstitialAdCallbacks, IAlmadaRewardedAdCallbacks almadaBridgeRewardedAdCallbacks, IAlmadaBannerAdCallbacks almadaBridgeBannerAdCallbacks, CacheManager cacheManager, AdNetworkInitialisationManagerBase initialisationManager, AdsRequestManager adsRequestManager, Activity context, WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager, HistoricalECPMsManager historicalECPMsManager, ITimedOutAdsInterface timedOutAdsInterface) {
        // register to ads request callbacks and handle each response.
        AdsRequestManager.registerForAdsRequestCallBack(this);

        // All three handlers share one cache, initialisation manager and timed-out interface. Each
        // handler keeps only its own bridge callbacks.
        interstitialLoadingHandler= new InterstitialLoadingHandler(cacheManager, initialisationManager, adsRequestManager, context, waterfallAndDeliveryReportManager, historicalECPMsManager, almadaBridgeInterstitialAdCallbacks, timedOutAdsInterface);
        rewardLoadingHandler = new RewardLoadingHandler(cacheManager, initialisationManager, adsRequestManager, context, waterfallAndDeliveryReportManager, historicalECPMsManager, almadaBridgeRewardedAdCallbacks, timedOutAdsInterface);
        bannerLoadingHandler = new BannerLoadingHandler(cacheManager, initialisationManager, adsRequestManager, context, waterfallAndDeliveryReportManager, historicalECPMsManager, almadaBridgeBannerAdCallbacks, timedOutAdsInterface);
        this.cacheManager = cacheManager;
        this.context = context;
    }

    /**
     * Initiates the loading of an ad for the specified ad unit ID.
     *
     * @param adUnitId The ad unit ID for which the ad should be loaded.
     */
    public void loadAd(String adUnitId) {
        // The handler lookup returns null for an unknown ad unit type, so requireNonNull throws
        // here.
        Objects.requireNonNull(getHandlerTypeBasedOnAdUnit(adUnitId)).loadAd(adUnitId);
    }

    /**
     * Displays the previously loaded ad for the specified ad unit ID.
     *
     * @param adUnitId The ad unit ID for which the ad should be shown.
     */
    public void showAd(String adUnitId) {
        // Availability is checked on the calling thread. The selected ad is read again later on
        // the UI thread.
        if (!cacheManager.isSelectedAdAvailable(adUnitId)) {
            AlmadaLogger.getInstance().log("[ALMADA] can't show the ad, as it isn't loaded");
            return;
        }
        // Run on UI thread
        context.runOnUiThread((new Runnable() {
            @Override
            public void run() {
		// The shown and delivered flags are set before showAd, so callbacks fired during the show
		// already see them.
		SelectedAdNetworkInfo selectedAdNetworkInfo = cacheManager.getSelectedAd(adUnitId);
		selectedAdNetworkInfo.adShowTriggered = true;
		selectedAdNetworkInfo.delivered = true;
		selectedAdNetworkInfo.adNetworkFactory.showAd(adUnitId, selectedAdNetworkInfo.placementId); // Show the ad for the specified ad unit and placement ID.
            }
        }));
    }

    /**
     * Destroys the previously loaded banner for the specified ad unit ID.
     *
     * @param adUnitId The ad unit ID for which the banner should be destroyed.
     */
    public void destroyBanner(String adUnitId) {
        // Destroying a banner here only stops its loading sequence.
        this.bannerLoadingHandler.stopSequence(adUnitId);  // Stop the banner loading sequence for this ad unit.
    }

    /**
     * Gets the appropriate ad handler type based on the ad unit ID.
     *
     * @param adUnitId The ad unit ID for which the handler type is needed.
     * @return The appropriate ad handler type for the given ad unit ID.
     */
    private LoadingHandlerBase getHandlerTypeBasedOnAdUnit(String adUnitId) {
        String adUnitType = AlmadaMediator.GetInstance().getAdUnitType(adUnitId);

        // Matching is exact and case-sensitive, and a null type throws in the switch.
        switch (adUnitType) {
            case "banner": {
                return this.bannerLoadingHandler;
            }
            case "rewarded": {
                return this.rewardLoadingHandler;
            }
            case "interstitial": {
                return this.interstitialLoadingHandler;
            }
            default: {
                // Null is returned, which loadAd turns into an exception.
                AlmadaLogger.getInstance().log("[ALMADA] Ad Unit Type not Found!! this should not happen!!");
                return null;
            }
        }
    }

    /**
     * Callback method for handling a successful fetch of AdsResponseData.
     *
     * @param result    Retrieved AdsResponseData object.
     * @param adUnitId  Ad unit identifier.
     */
    @Override
    public void onAdRequestSuccess(AdResponseData result, String adUnitId) {
        // Every response goes to all three handlers, whatever the ad unit's type.
        this.interstitialLoadingHandler.onAdsRequestResponseReceived(adUnitId);
        this.rewardLoadingHandler.onAdsRequestResponseReceived(adUnitId);
        this.bannerLoadingHandler.onAdsRequestResponseReceived(adUnitId);
    }

    /**
     * Callback method for handling a failed fetch of AdsResponseData.
     *
     * @param errorMessage Error message describing the reason for failure.
     * @param adUnitId     Ad unit identifier.
     */
    @Override
    public void onAdRequestFailure(String errorMessage, String adUnitId) {
        // Nothing to do here
    }
}
