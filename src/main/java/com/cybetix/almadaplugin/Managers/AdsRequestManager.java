/*
 * Sends ads requests per ad unit, allows one in-flight request per unit, and passes each response
 * on to registered listeners. doAdRequest claims the unit in a concurrent map, builds the request
 * data with a new response callback, and hands it to the HTTP sender. That callback releases the
 * claim and forwards the result to each listener. The listener list is static, so every instance
 * shares it, and each instance registers itself with the initialisation manager when it is
 * constructed.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequest;
import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.AlmadaMediator;
import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsRequestManager {

    /**
     * A copy-on-write list lets the callbacks iterate a snapshot while listeners are registered or
     * removed at the same time.
     */
    private static final CopyOnWriteArrayList<AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks> adRequestCallbacks = new CopyOnWriteArrayList<>();
    private final AdNetworkInitialisationManagerBase initialisationManager;
    private final CacheManager cacheManager;
    private final HistoricalECPMsManager historicalECPMsManager;
    private final ITimedOutAdsInterface timedOutAdsInterface;
    private final ConsentManager consentManager;
    /**
     * A key is present only while a request for that unit is in flight, and its value is always
     * true; only the response callback removes it.
     */
    private final ConcurrentMap<String, Boolean> adRequestStatusMap =
            new ConcurrentHashMap<>();

    public AdsRequestManager(CacheManager cacheManager, AdNetworkInitialisationManagerBase initialisationManager,
                             HistoricalECPMsManager historicalECPMsManager, ITimedOutAdsInterface timedOutAdsInterface, ConsentManager consentManager){
        this.cacheManager = cacheManager;
        this.initialisationManager = initialisationManager;
        this.historicalECPMsManager = historicalECPMsManager;
        this.timedOutAdsInterface = timedOutAdsInterface;
        this.consentManager = consentManager;
        // Called after all fields are assigned, so the initialisation manager receives a fully
        // built object.
        initialisationManager.setAdsRequestManager(this);
    }

    public void doAdRequest(String adUnitId, CompetitorBidFloorController competitorBidFloorController )
    {
        // Atomically mark the request as in progress
        if(adRequestStatusMap.putIfAbsent(adUnitId, true) != null){
            AlmadaLogger.getInstance().log("[ALMADA] Ads request for id " + adUnitId + " Is already in progress");
            return;
        }

        AlmadaLogger.getInstance().log("[ALMADA] Doing Ads request for: " + adUnitId);

        AdsRequestData data = buildRequestData(adUnitId);
        AlmadaAdsHTTPRequest.sendAdRequest(data, consentManager, competitorBidFloorController);
    }

    /**
     * Returns false for a unit that was never requested or whose response has already arrived.
     */
    public boolean isAdRequestInProgress(String adUnitId){
        Boolean inProgress = adRequestStatusMap.get(adUnitId);
        return inProgress != null && inProgress;
    }

    public static void registerForAdsRequestCallBack(AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks adsResponseCallbacks){

        // Registering the same listener twice is ignored, so each listener gets one call per
        // response.
        if(!adRequestCallbacks.contains(adsResponseCallbacks))
            adRequestCallbacks.add(adsResponseCallbacks);
    }

    public void unRegisterForAdsRequestCallBack(AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks adsResponseCallbacks){
        adRequestCallbacks.remove(adsResponseCallbacks);
    }

    /**
     * A new callback is built for each request; it carries no state of its own and reports the ad
     * unit id it receives.
     */
    private AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks getAdsRequestCallback(){

        return new AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks() {
            @Override
            public void onAdRequestSuccess(AdResponseData adResponseData, String adUnitId) {
                // The claim is released before the listeners run, so a listener can start a new
                // request for the same unit from inside this callback.
                adRequestStatusMap.remove(adUnitId);
                AlmadaLogger.getInstance().log("[ALMADA] adResponse success: " + adUnitId);
                for (AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks adsResponseCallback :
                        adRequestCallbacks) {
                    adsResponseCallback.onAdRequestSuccess(adResponseData, adUnitId);
                }
            }

            @Override
            public void onAdRequestFailure(String errorMessage, String adUnitId) {
                // Failure releases the claim too; otherwise that unit could never be requested
                // again.
                adRequestStatusMap.remove(adUnitId);
                AlmadaLogger.getInstance().log("[ALMADA] adResponse failed : " + errorMessage);
                for (AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks adsResponseCallback :
                        adRequestCallbacks) {
                    adsResponseCallback.onAdRequestFailure(errorMessage, adUnitId);
                }
            }};
    }

    private AdsRequestData buildRequestData(String adUnitId) {
        // The "amazon" placement is looked up twice; when the unit has none, the preloaded ads
        // passed on are null.
        return new AdsRequestData(AlmadaMediator.GetInstance().getAdUnitType(adUnitId), adUnitId,
                initialisationManager.getAppInitResponseData().id, UtilityClass.getInstance().userId,
                initialisationManager.getAdNetworkPlacementByName(adUnitId, "amazon") != null ?
                        initialisationManager.getAdNetworkPlacementByName(adUnitId, "amazon").preloadedAds : null,
                initialisationManager.getAdUnitsToPlacements().get(adUnitId),
                initialisationManager.getAdNetworksWithFailedInitialisation(), cacheManager, historicalECPMsManager, timedOutAdsInterface,
                initialisationManager.getAllAdNetworksConfiguredForAdUnit(adUnitId), getAdsRequestCallback());
    }
}
