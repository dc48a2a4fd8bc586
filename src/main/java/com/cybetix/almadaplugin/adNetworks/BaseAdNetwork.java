/*
 * Base class for ad network adapters. It holds per-network state and routes each load or show
 * request to one of three per-format loaders: interstitial, rewarded or banner. Loads are routed
 * by the ad type, and shows by which loader accepts the placement. Subclasses supply the
 * SDK-specific load and show hooks, and report initialisation through onAdNetworkInitialised or
 * onAdNetworkFailedToInitialise, which forward to the initialisation handler. The listener setters
 * must run before init, loadAd, showAd, startAdLoadTimeOut or getFailedToInitialiseError, because
 * those setters create the handler and loaders that the other methods dereference.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkInitialisationCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.Interfaces.IAdNetowrkImpressionMethods;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class BaseAdNetwork<IntAdObject, RVAdObject, BannerAdObject> implements IAdNetowrkImpressionMethods {

    /**
     * Error codes that are handed to the format callbacks when a load or show fails.
     */
    protected final String AD_FAILED_TO_LOAD_ERROR = "not_filled";
    protected final String AD_FAILED_TO_SHOW_ERROR = "sdk_error";
    protected final String TIME_OUT_ERROR_MESSAGE = "time_out";
    protected final String SDK_INIT_ERROR = "sdk_init_error";
    protected final String AD_FAILED_TO_SHOW_ERROR_NULL_OBJ = "sdk_error_null_obj";
    protected final String PLACEMENT_MISMATCH = "placement_mismatch";
    protected final String AD_NOT_READY = "ad_not_ready";


    protected List<AppInitResponseData.AdUnit> adUnits;
    protected Activity unityActivity;
    protected String adNetworkName;
    protected ImageView bannerParent;
    protected AdNetworkInitialisationHandler adNetworkInitialisationHandler;
    protected InterstitialAdLoader<IntAdObject> interstitialAdLoader;
    protected RewardedAdLoader<RVAdObject> rewardedAdLoader;
    protected BannerAdLoader<BannerAdObject> bannerAdLoader;
    protected float timeout;
    protected boolean userConsented;
    protected String consentString;
    /**
     * Set only by onAdNetworkInitialised, and never reset to false within this class.
     */
    private boolean isInitialised;

    @Override
    public void init(Activity activity, String appId, String appKey) {
        // Only the first activity is kept, so later calls are ignored along with their app id and
        // key. The handler must already exist from setAdNetworkInitialisationCallbackListener, or
        // this throws NullPointerException.
        if (unityActivity == null) {
            unityActivity = activity;
            adNetworkInitialisationHandler.setAppKeyAndAppID(appId, appKey);
        }
    }

    @Override
    public boolean isInitialised() {
        return isInitialised;
    }

    @Override
    public String getAdNetworkName() {
        return adNetworkName;
    }

    @Override
    public List<AppInitResponseData.AdUnit> getAdUnits() {
        return adUnits;
    }

    @Override
    public void setAdUnits(List<AppInitResponseData.AdUnit> adUnits) {
        this.adUnits = adUnits;
    }

    @Override
    public void loadAd(AdNetworkData adData, int waterfallItemNumber, float cpmFloor, boolean isSecondAuction) {
        if (adData != null && adData.responseData != null) {
            if (adData.responseData.waterfall == null) {
                return;
            }
            // An out-of-range index is ignored without error. For example, with a waterfall of
            // size 3, index 3 or -1 does nothing, just as a null adData or null waterfall does.
            if (waterfallItemNumber >= 0 && waterfallItemNumber < adData.responseData.waterfall.size()) {
                // One timeout field is shared by all formats, so the most recent load decides the
                // timeout used by startAdLoadTimeOut.
                this.timeout = adData.responseData.waterfall.get(waterfallItemNumber).timeout;

                // An unknown adType throws IllegalArgumentException. If the matching listener
                // setter was never called, the loader is null and the next line throws.
                AdLoaderBase loader = getAdLoaderStrategy(adData);
                loader.setImpressionData(adData, waterfallItemNumber);
                loader.loadAd(adData, waterfallItemNumber);
            }
        }
    }

    @Override
    public void showAd(String adUnitId, String placementId) {
        AdLoaderBase loader = getAdLoaderStrategyToShow(placementId);
        // When neither loader accepts the placement, requireNonNull throws NullPointerException.
        // Banner placements are never matched here.
        Objects.requireNonNull(loader).showAd(placementId);
    }

    @Override
    public String getBidderToken(String placementId) {
        // The same fixed token is returned for every placement.
        return "server-to-server";
    }

    @Override
    public void setUserConsent(boolean userConsented, String consentString) {
        this.userConsented = userConsented;
        // The consent flag is always overwritten, but a null string keeps the previously stored
        // consent string.
        if(consentString!= null) {
            this.consentString = consentString;
        }
    }

    @Override
    public void setAdNetworkName(String adNetworkName) {
        this.adNetworkName = adNetworkName;
    }

    @Override
    public void setAdNetworkInitialisationCallbackListener(IAdNetworkInitialisationCallbacks listener) {
        // Each call builds a fresh handler, which drops any state the earlier handler held. The
        // loader setters below behave the same way.
        adNetworkInitialisationHandler = new AdNetworkInitialisationHandler(this);
        adNetworkInitialisationHandler.adNetworkInitialisationCallbacks = listener;
    }

    @Override
    public void setInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks listener) {
        interstitialAdLoader = new InterstitialAdLoader<>(this);
        interstitialAdLoader.interstitialAdCallbacks = listener;
    }

    @Override
    public void setRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks listener) {
        rewardedAdLoader = new RewardedAdLoader<>(this);
        rewardedAdLoader.rewardedAdCallbacks = listener;
    }

    @Override
    public void setBannerAdCallbackListener(IAlmadaBannerAdCallbacks listener) {
        bannerAdLoader = new BannerAdLoader<>(this);
        bannerAdLoader.bannerAdCallbacks = listener;
    }

    @Override
    public void setBannerParent(ImageView bannerView) {
        this.bannerParent = bannerView;
    }

    @Override
    public String getFailedToInitialiseError() {
        return adNetworkInitialisationHandler.getFailedToInitialiseError();
    }


    @Override
    public String getPlacementID(AdResponseData.Waterfall waterfall) {
        // Assumes that both the waterfall item and its config are non-null.
        return waterfall.config.GetId();
    }

    protected abstract void loadInterstitialAd(AdResponseData.Waterfall waterfallItem);

    protected abstract void loadRewardedAd(AdResponseData.Waterfall waterfallItem);

    protected abstract void loadBannerAd(AdResponseData.Waterfall waterfallItem);

    protected abstract void showInterstitialAd(String placementId);

    protected abstract void showRewardedAd(String placementId);

    protected abstract void addBannerToView();

    @Override
    public Map<String, Object> getPreloadedAds() {
        // The default returns null rather than an empty map, so callers must check for null.
        return null;
    }

    protected void startAdLoadTimeOut(AlmadaAdInfo almadaAdInfo) {
        // A zero timeout gets a per-format default. Because the default is written into the shared
        // field, it persists until the next loadAd overwrites it.
        if (timeout == 0) {
            timeout = getTimeOutBasedOnAdType(almadaAdInfo.adFormat);
        }
        // The timer is keyed by the waterfall item id. When getTimeoutImmediately is true, the
        // delay is 0, so the timeout fires at once.
        UtilityClass.getInstance().startTimeBasedProcess(almadaAdInfo.waterfallItemId, UtilityClass.getInstance().getTimeoutImmediately() ? 0 : timeout, new TimeBasedProcessHandler.ITimeOutComplete() {
            @Override
            public void onSuccess() {
                // Any format other than interstitial or banner is reported through the rewarded
                // callbacks. The matching loader must exist, or this throws NullPointerException.
                if (almadaAdInfo.adFormat.equals("interstitial")) {
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(almadaAdInfo, true, TIME_OUT_ERROR_MESSAGE);
                    }
                } else if(almadaAdInfo.adFormat.equals("banner")){
                    if (bannerAdLoader.bannerAdCallbacks != null) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(almadaAdInfo, true, TIME_OUT_ERROR_MESSAGE);
                    }
                }
                else{
                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(almadaAdInfo, true, TIME_OUT_ERROR_MESSAGE);
                    }
                }
            }
        });
    }

    protected void onAdNetworkInitialised() {
        // The flag is set before notifying, so listeners already see isInitialised return true.
        isInitialised = true;
        adNetworkInitialisationHandler.sendOnAdNetworkInitialised();
    }

    protected void onAdNetworkFailedToInitialise(String error) {
        adNetworkInitialisationHandler.onAdNetworkFailedToInitialise(error);
    }

    protected void log(String message) {
        // adNetworkName must be set before logging, otherwise toUpperCase throws
        // NullPointerException.
        AlmadaLogger.getInstance().log("[" + adNetworkName.toUpperCase() + "] " + message);
    }

    private AdLoaderBase getAdLoaderStrategy(AdNetworkData adData) {

        switch (adData.adType) {
            case "interstitial":
                return interstitialAdLoader;
            case "rewarded":
                return rewardedAdLoader;
            case "banner":
                return bannerAdLoader;
            default:
                throw new IllegalArgumentException("Unknown ad type");
        }
    }

    private AdLoaderBase getAdLoaderStrategyToShow(String placementId) {

        // The interstitial loader is checked first, so a placement that both loaders accept is
        // shown as an interstitial. Both loaders must exist for this lookup to run.
        if(interstitialAdLoader.IsPlacementValid(placementId)) {
            return interstitialAdLoader;
        }else if(rewardedAdLoader.IsPlacementValid(placementId)) {
            return rewardedAdLoader;
        }
        else {
            AlmadaLogger.getInstance().log("[ALMADA] No Type found!!! ");
            return null;
        }

    }

    private int getTimeOutBasedOnAdType(String adFormet) {

        // For example, "banner" gives 20, while "interstitial" or "rewarded" gives 50.
        return adFormet.equals("banner") ? 20 : 50;
    }

}
