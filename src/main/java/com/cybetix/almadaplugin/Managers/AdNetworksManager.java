/*
 * Lazily creates one shared manager that builds the ad-mediation managers in init and then
 * forwards calls to them. init makes the history, timed-out-ads, consent and bid-floor helpers
 * first, then the initialisation manager, and passes these into the cache, request,
 * waterfall-report and loading/showing managers before it starts initialisation. Consent given
 * before init is kept in a field and applied to the consent manager that init creates. Every
 * method other than getInstance, init and setConsent reads fields that init assigns, so calling
 * one earlier throws a NullPointerException. Banner visibility and destruction run on the UI
 * thread of the activity passed to init.
 */
package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AlmadaMediator;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.LoadingManager.LoadingAndShowingManager;
import com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager.WaterfallAndDeliveryReportManager;
import com.cybetix.almadaplugin.TimedOutAds.TimedOutAdsHandler;
import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.List;

public class AdNetworksManager{

    private AdNetworkInitialisationManagerBase initialisationManagerBase;
    private static AdNetworksManager instance = null;
    private CacheManager cacheManager;
    private AdsRequestManager adsRequestManager;
    public boolean IsTestMode = false;
    private Activity unityActivity;
    private LoadingAndShowingManager loadingAndShowingManager;
    private HistoricalECPMsManager historicalECPMsManager;
    private ConsentManager consentManager;
    /**
     * Boxed so that null can mean no consent was given before init; it is not cleared after use,
     * so a later init applies it again.
     */
    private Boolean consentBeforeInit;
    private WaterfallAndDeliveryReportManager waterfallAndDeliveryReportManager;
    private ITimedOutAdsInterface timedOutAdsInterface;
    private CompetitorBidFloorController competitorBidFloorController;

    public static AdNetworksManager getInstance()
    {
        // Creates the instance on the first call and returns the same object on every later call.
        if(instance ==null)
            instance = new AdNetworksManager();

        return instance;
    }
    //Initialise ad networks, set the parent activity and whether ads requests are sent on init
    public void init(Activity unityCurrentActivity, AppInitResponseData appInitResponseData, ImageView imageView, AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks almadaAdUnitsInitCompleteCallback, IAlmadaInterstitialAdCallbacks almadaInterstitialAdCallbacks, IAlmadaRewardedAdCallbacks almadaRewardedAdCallbacks, IAlmadaBannerAdCallbacks almadaBannerAdCallbacks, boolean sendAdsRequestOnInit)
    {

        historicalECPMsManager = new HistoricalECPMsManager(unityCurrentActivity);
        timedOutAdsInterface = new TimedOutAdsHandler();
        consentManager = new ConsentManager(unityCurrentActivity);
        // Applies consent that was set before any consent manager existed, before the
        // initialisation manager receives this consent manager.
        if (consentBeforeInit != null)
            consentManager.setConsent(consentBeforeInit);

        competitorBidFloorController = new CompetitorBidFloorController();
        // The consent manager and bid-floor controller must already exist here, because the
        // initialisation manager is built with them.
        initialisationManagerBase = new AdNetworkInitialisationManager(appInitResponseData, this,
                almadaAdUnitsInitCompleteCallback, imageView, unityCurrentActivity, consentManager, competitorBidFloorController);
        cacheManager = new CacheManager(initialisationManagerBase);
        // The AdsRequestManager constructor registers itself with the initialisation manager, so
        // it has to be built before initialise runs.
        adsRequestManager = new AdsRequestManager(cacheManager, initialisationManagerBase, historicalECPMsManager, timedOutAdsInterface, consentManager);
        waterfallAndDeliveryReportManager = new WaterfallAndDeliveryReportManager(cacheManager, initialisationManagerBase, adsRequestManager, competitorBidFloorController);

        loadingAndShowingManager = new LoadingAndShowingManager(almadaInterstitialAdCallbacks, almadaRewardedAdCallbacks, almadaBannerAdCallbacks, cacheManager, initialisationManagerBase,
                adsRequestManager, unityCurrentActivity, waterfallAndDeliveryReportManager, historicalECPMsManager, timedOutAdsInterface);

        unityActivity = unityCurrentActivity;

        DeviceUtils.getDeviceIFA(unityCurrentActivity);
        DeviceUtils.setUserAgent(unityCurrentActivity);

        // Runs last so that every manager it may reach through the initialisation manager is
        // already wired.
        initialisationManagerBase.initialise(cacheManager, sendAdsRequestOnInit);
    }

    public void doAdsRequestWithBidFloor(String adType, double bidFloor)
    {
        // Only "interstitial" and "rewarded" update a bid floor; any other type, such as "banner",
        // still sends a request below, with the controller left unchanged.
        switch (adType){
            case "interstitial":
                competitorBidFloorController.SetInterstitialBidFloor(bidFloor);
                break;
            case "rewarded":
                competitorBidFloorController.SetRewardedAdsBidFloor(bidFloor);
                break;
            default:
                break;
        }

        // Sends the request for every ad type, including those whose floor was not changed above.
        initialisationManagerBase.doAdsRequestForAdType(adType);
    }

    public void setConsent(boolean value){
        // Before init there is no consent manager yet: init hands the value to the one it makes.
        if (consentManager == null)
            consentBeforeInit = value;
        else
            consentManager.setConsent(value);
    }

    public void forceClearLoadedAdsInfo(){
        // Walks every ad unit known to the placements map, so units that are not in that map keep
        // their cached ads.
        for (String adUnitId : initialisationManagerBase.getAdUnitsToPlacements().keySet()) {
            // Each call with clearing set removes one entry, the highest bid, so the loop ends
            // once that unit's cached list is empty.
            while (cacheManager.isAdAvailableFromTheCache(adUnitId))
                cacheManager.getAdFromTheCache(adUnitId, true);
            // The selected ad is held apart from the cached list, so it has to be dropped
            // separately.
            cacheManager.removeSelectedAd(adUnitId);
        }
    }

    //This returns the app configs of the ad networks managed by the given aggregator.
    public List<AppInitResponseData.AggregatorManagedNetworkAppConfig> getAggregatorAppConfig(String networkName){
        return initialisationManagerBase.getAggregatorAppConfig(networkName);
    }

    public void setBannersVisible(boolean visibility)
    {
        // Banner views belong to the activity's view tree, so every network is updated on its UI
        // thread.
        unityActivity.runOnUiThread(new Runnable(){
            public void run(){

                for (BaseAdNetwork adNetworkBase : initialisationManagerBase.getAdNetworksInitialised().values()) {
                    adNetworkBase.setBannersVisible(visibility);
                }
            }
        });
    }

    public void destroyBanner(){

        unityActivity.runOnUiThread(new Runnable(){
            public void run(){
                // Destroys the banner through the loading manager only when the mediator maps the
                // "banner" type to an ad unit id, then destroys the banners of every initialised
                // network.
                String bannerId = AlmadaMediator.GetInstance().getAdUnitIdForAdType("banner");
                if(bannerId != null)
                    loadingAndShowingManager.destroyBanner(bannerId);

                for (BaseAdNetwork adNetworkBase : initialisationManagerBase.getAdNetworksInitialised().values()) {
                    adNetworkBase.destroyBanner();
                }
            }
        });
    }

    public boolean isAdReady(String adUnitId)
    {
        // True when either a selected ad or at least one cached ad exists for the unit.
        return cacheManager.isSelectedAdAvailable(adUnitId) || cacheManager.isAdAvailableFromTheCache(adUnitId);
    }

    public void loadAd(String adUnitId)
    {
        loadingAndShowingManager.loadAd(adUnitId);
    }

    public void showAd(String adUnitId)
    {
        loadingAndShowingManager.showAd(adUnitId);
    }

}
