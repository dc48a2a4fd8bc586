/*
 * Singleton entry point that starts the ad SDK for a Unity activity and routes later load, show
 * and readiness calls to the ad networks manager. init stores the activity and listeners, posts
 * creation of a banner host view to the UI thread, then sends an app-init request for the key. On
 * success the ad units of every network are merged into one list with duplicate ids removed, a
 * warning goes to the listener when a type has more than one unit, and the whole response is
 * passed to AdNetworksManager. That manager then reports the final result through
 * getAdUnitResponseCallbacks. Per-type calls pick the first unit of that type and forward its id,
 * while the plain setters only write values into the shared UtilityClass singleton.
 */
package com.cybetix.almadaplugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInitialisationCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.InitRequest.AlmadaInitHTTPRequest;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;

public class AlmadaMediator
{
    /**
     * Created on the first GetInstance call and then shared by every caller through this static
     * field.
     */
    private static AlmadaMediator instance = null;
    private AdNetworksManager adNetworksManager;
    private Activity unityActivity;
    /**
     * Ad units of all networks merged into one list, one entry per id; stays null until an
     * app-init response succeeds.
     */
    private AdUnitsInitData adUnitsInitData;
    private IAlmadaInitialisationCallbacks initialisationCallbacksListener;
    private IAlmadaInterstitialAdCallbacks interstitialCallbacksListenerExternal;
    private IAlmadaRewardedAdCallbacks rewardedCallbacksListenerExternal;
    private IAlmadaBannerAdCallbacks bannerCallbacksListenerExternal;
    private ImageView bannerParent;
    /**
     * Full init response, kept so placement ids can be mapped back to an ad type through their
     * network.
     */
    private AppInitResponseData appInitResponseData;

    public static AlmadaMediator GetInstance()
    {
        // Lazy creation; later calls return the same object, so listeners and state set by one
        // caller are seen by all.
        if (instance == null)
            instance = new AlmadaMediator();

        return instance;
    }
     /**
     * Initialises the SDK.
     * @param unityActivity Unity activity.
     * @param appKey Game's unique key.
     * @param initialisationCallbacksListener Listener for initialisation callbacks.
     * @param interstitialCallbacksListenerExternal Unity listener for interstitial callbacks.
     * @param rewardedCallbacksListenerExternal Unity listener for rewarded callbacks.
     * @param bannerCallbacksListenerExternal Unity listener for banner callbacks.
     * @param sendAdsRequestOnInit Passed on to the ad networks manager on successful app init.
     */
    public void init(Activity unityActivity, String appKey, IAlmadaInitialisationCallbacks initialisationCallbacksListener,
                     IAlmadaInterstitialAdCallbacks interstitialCallbacksListenerExternal,
                     IAlmadaRewardedAdCallbacks rewardedCallbacksListenerExternal, IAlmadaBannerAdCallbacks bannerCallbacksListenerExternal, boolean sendAdsRequestOnInit)
    {
        // Stored before createBannerParent runs, because that method builds its view from this
        // activity.
        this.unityActivity = unityActivity;

        UtilityClass.getInstance().setUnityActivity(this.unityActivity);
        UtilityClass.getInstance().initSharedPreferences();
        createBannerParent();

        // Listeners are stored before the request is sent so the response callbacks below can
        // reach them.
        this.initialisationCallbacksListener = initialisationCallbacksListener;
        this.interstitialCallbacksListenerExternal = interstitialCallbacksListenerExternal;
        this.rewardedCallbacksListenerExternal = rewardedCallbacksListenerExternal;
        this.bannerCallbacksListenerExternal = bannerCallbacksListenerExternal;

        // The manager may already exist if setConsent was called first; the same singleton is
        // reused either way.
        if (adNetworksManager == null)
            adNetworksManager = AdNetworksManager.getInstance();

        // init returns no result; the outcome arrives only through this callback's OnSuccess or
        // OnFailure.
        AlmadaInitHTTPRequest.SendAppInitRequest(appKey, new AlmadaInitHTTPRequest.IAppInitRequestCallback() {
            @Override
            public void OnSuccess(AppInitResponseData appInitData)
            {
                UtilityClass.getInstance().bundleId = appInitData.bundle_id;

                // The merged list has to exist before checkDuplicateAdUnits, which reads it.
                // Example: network A has units i1 (interstitial) and r1 (rewarded), network B has
                // i1 and i2 (interstitial); the list becomes i1, r1, i2, so the interstitial count
                // is 2 and onMisconfiguration fires.
                createAdUnitsInitData(appInitData);
                checkDuplicateAdUnits();
                appInitResponseData = appInitData;
                adNetworksManager.IsTestMode = appInitResponseData.test_mode;
                // Initialisation is not reported as done here; the manager reports success or
                // failure later through getAdUnitResponseCallbacks.
                adNetworksManager.init(unityActivity, appInitResponseData, bannerParent, getAdUnitResponseCallbacks(), AlmadaMediator.this.interstitialCallbacksListenerExternal,
                        AlmadaMediator.this.rewardedCallbacksListenerExternal, AlmadaMediator.this.bannerCallbacksListenerExternal, sendAdsRequestOnInit);
            }

            @Override
            public void OnFailure(String error)
            {
                AlmadaLogger.getInstance().log("[ALMADA] almadaFailedToInitialise with error: " + error);
                // An app-init failure reaches the listener as an Error wrapping the message;
                // without a listener it is only logged.
                if (AlmadaMediator.this.initialisationCallbacksListener != null)
                {
                    AlmadaMediator.this.initialisationCallbacksListener.almadaSDKFailedToInitializeWithError(new Error(error));
                }
            }
        });
    }

    public void setMetaData(String path)
    {

    }

    /**
     * Expects init to have set adNetworksManager.
     */
    public void doAdsRequest(String adType, double bidFloor)
    {
        adNetworksManager.doAdsRequestWithBidFloor(adType, bidFloor);
    }

    /**
     * Rebuilds the list from scratch on each call; for a repeated id the first unit seen wins,
     * even when a later one has a different ad_type.
     */
    private void createAdUnitsInitData(AppInitResponseData appInitData)
    {
        adUnitsInitData = new AdUnitsInitData();
        adUnitsInitData.ad_units = new ArrayList<>();

        for (AppInitResponseData.AdNetwork network : appInitData.ad_networks)
        {
            for (AppInitResponseData.AdUnit adUnit : network.ad_units)
            {
                if(doesAlreadyContainAdUnit(adUnit.id))
                    continue;

                adUnitsInitData.ad_units.add(adUnit);
            }
        }
    }

    /**
     * Linear scan by exact id match, so merging costs grows with the square of the unit count.
     */
    private boolean doesAlreadyContainAdUnit(String adUnitId)
    {
        for(AppInitResponseData.AdUnit adUnit : adUnitsInitData.ad_units)
        {
            if(adUnit.id.equals(adUnitId))
                return true;
        }

        return false;
    }

    /**
     * View creation is posted to the UI thread because Android views must be built there, so
     * bannerParent stays null until this Runnable has run.
     */
    private void createBannerParent()
    {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView root = new ImageView(unityActivity);
                // setImageAlpha(0) hides only the image content, so the view still shows its white
                // background.
                root.setBackgroundColor(Color.WHITE);
                root.setImageAlpha(0);
                FrameLayout.LayoutParams frameLayoutParams  = new FrameLayout.LayoutParams(
                        320,         // this is layout_width
                        50,        // this is layout_height
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM
                );

                bannerParent = root;
            }
        });
    }

    /**
     * Only counts and reports: the list is left as is and initialisation carries on. Types other
     * than the three named ones are not counted.
     */
    private void checkDuplicateAdUnits()
    {
        int interstitialCount = 0;
        int rewardedCount = 0;
        int bannerCount = 0;

        for(int i = 0; i < adUnitsInitData.ad_units.size(); i++)
        {
            if(adUnitsInitData.ad_units.get(i).ad_type.equals("interstitial"))
                interstitialCount++;
            else if(adUnitsInitData.ad_units.get(i).ad_type.equals("rewarded"))
                rewardedCount++;
            else if(adUnitsInitData.ad_units.get(i).ad_type.equals("banner"))
                bannerCount++;
        }

        // More than one unit of any type means the per-type lookups below will only ever use the
        // first of them, e.g. 2 rewarded units gives "Rewarded adUnits count: 2" in the message.
        if(interstitialCount > 1 || rewardedCount > 1 || bannerCount > 1)
        {
            if(initialisationCallbacksListener != null)
            {
                String errorMessage = "[MISCONFIGURATION] Interstitial adUnits count: " + interstitialCount + " , " +
                        "Rewarded adUnits count: " + rewardedCount + " , " +
                        "Banner adUnits count: " + bannerCount;
                initialisationCallbacksListener.onMisconfiguration(errorMessage);
            }
        }
    }

    /**
     * Returns the first unit whose ad_type matches, or null before init or when no unit has that
     * type; the load, show and isAdReady methods rely on this null.
     */
    private AppInitResponseData.AdUnit getAdUnitForAd(String adType)
    {
        if(adUnitsInitData == null || adUnitsInitData.ad_units == null)
            return null;

        for(int i = 0; i < adUnitsInitData.ad_units.size(); i++)
        {
            if(adUnitsInitData.ad_units.get(i).ad_type.equals(adType))
                return adUnitsInitData.ad_units.get(i);
        }

        return null;
    }

    /**
     * Reverse lookup from id to type; returns null when the id is not in the merged list.
     */
    public String getAdUnitType(String adUnitId)
    {
        for(int i = 0; i < adUnitsInitData.ad_units.size(); i++)
        {
            if(adUnitsInitData.ad_units.get(i).id.equals(adUnitId))
                return adUnitsInitData.ad_units.get(i).ad_type;
        }

        return null;
    }

    /**
     * Same first-match rule as getAdUnitForAd, returning only the id.
     */
    public String getAdUnitIdForAdType(String adType)
    {
        for (int i = 0; i < adUnitsInitData.ad_units.size(); i++)
        {
            if (adUnitsInitData.ad_units.get(i).ad_type.equals(adType))
                return adUnitsInitData.ad_units.get(i).id;
        }

        return null;
    }

    /**
     * Searches the full response rather than the merged list, so units whose id was dropped as a
     * duplicate are still searched. Networks with another id are skipped. Inside a match, the
     * first unit with any bidding placement equal to placementId gives the type; null when nothing
     * matches.
     */
    public String getAdUnitTypeBasedOnPlacement(String placementId, String adNetworkId)
    {
        for(int i = 0; i < appInitResponseData.ad_networks.size(); i++)
        {
            if(!appInitResponseData.ad_networks.get(i).ad_network_id.equals(adNetworkId))
                continue;

            for(int j = 0; j < appInitResponseData.ad_networks.get(i).ad_units.size(); j++)
            {
                for (int k = 0; k < appInitResponseData.ad_networks.get(i).ad_units.get(j).bidding_placements_configs.size(); k++)
                {
                    // placementId is the receiver of equals, so it must not be null, while a null
                    // placement id from the config just fails to match.
                    if(placementId.equals(appInitResponseData.ad_networks.get(i).ad_units.get(j).bidding_placements_configs.get(k).GetPlacementId()))
                        return appInitResponseData.ad_networks.get(i).ad_units.get(j).ad_type;
                }
            }
        }

        return null;
    }

    /**
     * Begin interstitial ad loading.
     */
    public void loadInterstitialAd()
    {
        // When no interstitial unit is configured, or init has not finished, the call is only
        // logged and no listener is told.
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd("interstitial");
        if (adUnitForAd == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] did not find an adUnit for Interstitial ad");
            return;
        }

        // The manager works by ad unit id, not by type.
        adNetworksManager.loadAd(adUnitForAd.id);
    }

    /**
     * Show interstitial ad.
     */
    public void showInterstitialAd()
    {
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd("interstitial");
        if (adUnitForAd == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] did not find an adUnit for Interstitial ad ");
            return;
        }
        adNetworksManager.showAd(adUnitForAd.id);
    }

    /**
     * Whether the ad unit of this type has a selected or cached ad; false before init.
     */
    public boolean isAdReady(String adType)
    {
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd(adType);
        // Short-circuit keeps the manager from being asked about a null unit, so this is false
        // before init or when the type has no unit.
        return adUnitForAd != null && adNetworksManager.isAdReady(adUnitForAd.id);
    }

    /**
     * Begin rewarded ad loading.
     */
    public void loadRewardedAd()
    {
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd("rewarded");
        if (adUnitForAd == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] did not find an adUnit for Rewarded ad");
            return;
        }

        // Same per-type lookup as loadInterstitialAd, using the first "rewarded" unit.
        adNetworksManager.loadAd(adUnitForAd.id);
    }

    /**
     * Show rewarded ad.
     */
    public void showRewardedAd()
    {
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd("rewarded");
        if (adUnitForAd == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] did not find an adUnit for Rewarded ad");
            return;
        }

        // Shows through the manager by id; a missing unit is only logged.
        adNetworksManager.showAd(adUnitForAd.id);
    }

    /**
     * Begin banner ad loading.
     */
    public void loadBannerAd()
    {
        AppInitResponseData.AdUnit adUnitForAd = getAdUnitForAd("banner");
        if (adUnitForAd == null)
        {
            AlmadaLogger.getInstance().log("[ALMADA] did not find an adUnit for Banner ad");
            return;
        }

        // Only loading is exposed for banners here; visibility is changed through
        // setBannersVisible.
        adNetworksManager.loadAd(adUnitForAd.id);
    }

    public void setConsent(boolean consent)
    {
        // Gets the manager here too so consent can be set before init has run.
        if (adNetworksManager == null)
            adNetworksManager = AdNetworksManager.getInstance();

        adNetworksManager.setConsent(consent);
    }

    public void activateUnitTestsMode(boolean activate)
    {
        // This and the setters below only write into the UtilityClass singleton and never call the
        // ad networks manager.
        UtilityClass.getInstance().activateUnitTestsMode(activate);
    }

    public void setSessionId(String sessionId)
    {
        UtilityClass.getInstance().sesssionID = sessionId;
    }

    public void setUserId(String userId)
    {
        UtilityClass.getInstance().userId = userId;
    }

    public void setEnvironmentType(String environmentType)
    {
        UtilityClass.getInstance().environmentType = environmentType;
    }

    public void setCountryCode(String countryCode)
    {
        UtilityClass.getInstance().countryCode = countryCode;
    }

    public void setAppVersion(String appVersion)
    {
        UtilityClass.getInstance().appVersion = appVersion;
    }

    public void setAppInstallId(String appInstallId)
    {
        UtilityClass.getInstance().appInstallID = appInstallId;
    }

    public void setUnitySdkVersion(String unitySdkVersion)
    {
        UtilityClass.getInstance().unitySdkVersion = unitySdkVersion;
    }

    public void setAppInitRequestHeader(String customizedInitRequestHeader)
    {
        UtilityClass.getInstance().setAppInitRequestHeader(customizedInitRequestHeader);
    }

    public void setAdRequestHeader(String customizedAdRequestHeader)
    {
        UtilityClass.getInstance().setAdsRequestHeader(customizedAdRequestHeader);
    }

    public void setWaterfallReportRequestHeader(String customizedReportRequestHeader)
    {
        UtilityClass.getInstance().setWaterfallReportRequestHeader(customizedReportRequestHeader);
    }

    public void setDeliveryReportRequestHeader(String customizedReportRequestHeader)
    {
        UtilityClass.getInstance().setDeliveryReportRequestHeader(customizedReportRequestHeader);
    }

    public void setLoadOnlyWaterfallAds(boolean loadOnlyWaterfallAds)
    {
        UtilityClass.getInstance().setLoadOnlyWaterfallAds(loadOnlyWaterfallAds);
    }

    public void adjustBidAdsRevenueForUnitTests(boolean adjustRevenueForUnitTests)
    {
        UtilityClass.getInstance().setAdjustBidAdsRevenueForUnitTests(adjustRevenueForUnitTests);
    }

    public void setTimeoutImmediately(boolean timeoutImmediately)
    {
        UtilityClass.getInstance().setTimeoutImmediately(timeoutImmediately);
    }

    public void setBannersVisible(boolean visible)
    {
        // Expects init to have set adNetworksManager; the same applies to destroyBanner and
        // forceClearLoadedAdsInfo.
        adNetworksManager.setBannersVisible(visible);
    }

    public void destroyBanner()
    {
        adNetworksManager.destroyBanner();
    }

    public void setRetryBannersRequestTimeAfterLostBid(long retryTime)
    {
        // Value is in seconds, going by the field it is written to.
        UtilityClass.getInstance().retryBannersRequestAfterLostBidInSeconds = retryTime;
    }

    public void forceClearLoadedAdsInfo()
    {
        adNetworksManager.forceClearLoadedAdsInfo();
    }

    /**
     * Success completes initialisation and notifies the listener. Failure is logged and passed to
     * the listener as an initialisation failure.
     */
    private AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks getAdUnitResponseCallbacks()
    {
        // A new callback object is built on each call; only onAdUnitResponseSuccess tells the
        // listener that the SDK is initialised.
        return new AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks() {
            @Override
            public void onAdUnitResponseSuccess(AdUnitsInitData adUnitsInitData)
            {
                AlmadaLogger.getInstance().log("[ALMADA] almadaDidInitialise");

                if (initialisationCallbacksListener != null)
                    initialisationCallbacksListener.almadaSDKDidInitialize();
            }

            @Override
            public void onAdUnitResponseFailure(String error)
            {
                AlmadaLogger.getInstance().log("[ALMADA] almadaDidInitialise failed!! ");

                // Ad unit failures reach the listener through the same error callback as app-init
                // failures, so the listener cannot tell the two apart except by the message.
                if (initialisationCallbacksListener != null)
                    initialisationCallbacksListener.almadaSDKFailedToInitializeWithError(new Error(error));
            }
        };
    }
}
