/*
 * Adapts the Nimbus SDK classes to the plugin's BaseAdNetwork, so that interstitial, rewarded and
 * banner ads are each backed by an AdController. init starts the SDK and creates the
 * NimbusAdManager. After a timed delay it starts the configured demand partners and then reports
 * that the network is initialised. Each load stores the floor passed to loadAd and builds a
 * NimbusRequest with that floor, raised to at least 0.01; each enabled partner then adds itself to
 * the request before it is sent. A response writes the network, eCPM and revenue into the loader's
 * adInfoWaterfall. For fullscreen types it also creates a blocking AdController that the show
 * methods later start. Banners are requested and rendered in one step into a FrameLayout, which is
 * attached to the activity once rendering is done.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtator.Nimbus;
import com.valtator.NimbusAdManager;
import com.valtator.NimbusError;
import com.valtator.openrtb.request.Format;
import com.valtator.render.AdController;
import com.valtator.render.AdEvent;
import com.valtator.render.BlockingAdRenderer;
import com.valtator.render.Renderer;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusResponse;
import com.valtator.request.RequestManager;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.AdmobNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.AmazonNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.FacebookNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.MintegralNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.MobileFuseNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.UnityNimbusDemandPartner;
import com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners.VungleNimbusDemandPartner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * All three generic slots are AdController. Each loader's adWaterfallObject therefore holds a
 * blocking renderer controller for interstitial and rewarded ads, and the rendered controller for
 * banners.
 */
public class NimbusAdNetwork extends BaseAdNetwork<AdController, AdController, AdController> {
    /**
     * Set only when init sees Nimbus report success. setUserConsent and all three load methods
     * check it, so calls made before init, or after a failed init, do nothing or report "not
     * Initialised".
     */
    private boolean isInitialized = false;
    /**
     * Created only on successful init. makeRequest uses it for fullscreen ads and loadBannerAd
     * uses it for banners, so neither path works before init.
     */
    private NimbusAdManager nimbusAdManager;
    /**
     * Each loadBannerAd creates a new frame here, and destroyBanner clears it. It stays detached
     * from the activity until the banner listener's onAdRendered attaches it.
     */
    private FrameLayout bannerAdFrame;
    /**
     * Floor keyed by ad type ("interstitial", "rewarded", "banner"). loadAd writes it and the load
     * methods read it with get, so a type must pass through loadAd before its load method runs.
     */
    private HashMap<String, Float> cpmFloor = new HashMap<>();
    /**
     * Partners add themselves to requests in the order of this list.
     */
    private List<AggregatorDemandPartnerBase> demandPartners;
    /**
     * Taken from the waterfall config at load time. It is applied to BlockingAdRenderer only when
     * the response arrives, just before the controller is built.
     */
    private int intCloseButtonDelay;
    private int rvCloseButtonDelay;

    /**
     * Builds a new list of seven partner adapters on each init call. It only creates the objects;
     * their SDKs are started later by InitDemandPartners.
     */
    private void InitialiseDemandPartners() {
        demandPartners = new ArrayList<>();
        demandPartners.add(new MintegralNimbusDemandPartner());
        demandPartners.add(new AmazonNimbusDemandPartner());
        demandPartners.add(new AdmobNimbusDemandPartner());
        demandPartners.add(new FacebookNimbusDemandPartner());
        demandPartners.add(new UnityNimbusDemandPartner());
        demandPartners.add(new MobileFuseNimbusDemandPartner());
        demandPartners.add(new VungleNimbusDemandPartner());
    }

    /**
     * Scans the base class's adUnits for units of the given type and returns the bidding placement
     * id of the first placement whose network id matches. Later duplicates are ignored. It returns
     * null when no unit of that type lists the partner.
     */
    private String GetDemandPartnerAdUnitBasedOnAdType(String adType, String demandPartnerId) {
        for (AppInitResponseData.AdUnit adUnit : adUnits) {
            if (adUnit.ad_type.equals(adType)) {
                for (AppInitResponseData.AggregatorManagedNetworkPlacementConfig aggregatorManagedNetworkPlacement : adUnit.agg_managed_network_placements) {
                    if (aggregatorManagedNetworkPlacement.ad_network_id.equals(demandPartnerId)) {
                        return aggregatorManagedNetworkPlacement.bidding_placements_configs.GetPlacementID();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the same scan as GetDemandPartnerAdUnitBasedOnAdType but tests only whether the partner
     * is listed. A partner is added to a request of that type only if some unit of the type names
     * it.
     */
    private boolean IsDemandPartnerEnabled(String adType, String demandPartnerId) {
        for (AppInitResponseData.AdUnit adUnit : adUnits) {
            if (adUnit.ad_type.equals(adType)) {
                for (AppInitResponseData.AggregatorManagedNetworkPlacementConfig aggregatorManagedNetworkPlacement : adUnit.agg_managed_network_placements) {
                    if (aggregatorManagedNetworkPlacement.ad_network_id.equals(demandPartnerId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pairs the app id and key from the first app config whose network id matches with the
     * partner's placement ids for each of the three types. A type the partner is not listed under
     * yields null, so a partner listed only under interstitial gets null rewarded and banner ids.
     * It returns null when no app config matches.
     */
    private AggregatorInitConfig GetAdNetworkInitConfig(String demandPartnerId) {
        List<AppInitResponseData.AggregatorManagedNetworkAppConfig> aggregatorManagedNetworkAppConfigs = AdNetworksManager.getInstance().getAggregatorAppConfig(getAdNetworkName());
        for (AppInitResponseData.AggregatorManagedNetworkAppConfig networkAppConfig : aggregatorManagedNetworkAppConfigs) {
            if (networkAppConfig.ad_network_id.equals(demandPartnerId)) {
                return new AggregatorInitConfig(
                        GetDemandPartnerAdUnitBasedOnAdType("interstitial", demandPartnerId),
                        GetDemandPartnerAdUnitBasedOnAdType("rewarded", demandPartnerId),
                        GetDemandPartnerAdUnitBasedOnAdType("banner", demandPartnerId),
                        networkAppConfig.bidding_app_config.GetAppID(),
                        networkAppConfig.bidding_app_config.app_key,
                        unityActivity
                );
            }
        }
        return null;
    }

    @Override
    public void init(Activity activity, String appId, String appKey) {
        super.init(activity, appId, appKey);

        // The list is rebuilt before the SDK starts, so the delayed InitDemandPartners and every
        // later load iterate the new adapters.
        InitialiseDemandPartners();

        logInfo("Initializing SDK");

        // Initialize Nimbus SDK
        Nimbus.initialize(activity, appId, appKey);

        // The test-mode flag is read from AdNetworksManager on each init and set on the SDK
        // directly after Nimbus.initialize.
        Nimbus.testMode = AdNetworksManager.getInstance().IsTestMode;

        // Success is checked synchronously through INSTANCE.isInitialized right after initialize,
        // not through a callback.
        if (Nimbus.INSTANCE.isInitialized()) {
            logInfo("SDK Initialized successfully with version: " + getSDKVersion());
            isInitialized = true;
            nimbusAdManager = new NimbusAdManager();

            // The partners start only when this timed process, keyed "demandPartnerStartDelay"
            // with delay 5f, completes. Initialisation is therefore reported to callers only after
            // that delay, not at the end of init.
            UtilityClass.getInstance().startTimeBasedProcess("demandPartnerStartDelay",5f, new TimeBasedProcessHandler.ITimeOutComplete() {
                @Override
                public void onSuccess() {
                    InitDemandPartners();
                }
            });
        } else {
            // isInitialized stays false on this path, so every later load reports "not
            // Initialised" and consent is not forwarded.
            logError("SDK Failed to Initialize");
            onAdNetworkFailedToInitialise("Failed to initialize Nimbus SDK");
        }
    }

    /**
     * For each app config whose bidding_app_config is active, finds the adapter whose name equals
     * ad_network_id and initialises it with that partner's config. It then stops searching for
     * that app config. An app config with no matching adapter, or no buildable config, starts
     * nothing.
     */
    private void InitDemandPartners(){
        // When there is no aggregator config, the loop is skipped, but the initialised callback
        // below still fires.
        if (AdNetworksManager.getInstance().getAggregatorAppConfig(getAdNetworkName()) != null) {
            List<AppInitResponseData.AggregatorManagedNetworkAppConfig> aggregatorManagedNetworkAppConfigs = AdNetworksManager.getInstance().getAggregatorAppConfig(getAdNetworkName());
            for (AppInitResponseData.AggregatorManagedNetworkAppConfig aggregatorManagedNetworkAppConfig : aggregatorManagedNetworkAppConfigs) {
                if (!aggregatorManagedNetworkAppConfig.bidding_app_config.is_active) {
                    continue;
                }

                for (AggregatorDemandPartnerBase demandPartner : demandPartners) {
                    if (aggregatorManagedNetworkAppConfig.ad_network_id.equals(demandPartner.GetDemandPartnerName())) {
                        if (GetAdNetworkInitConfig(aggregatorManagedNetworkAppConfig.ad_network_id) != null) {
                            demandPartner.Initialise(GetAdNetworkInitConfig(aggregatorManagedNetworkAppConfig.ad_network_id));
                            break;
                        }
                    }
                }
            }
        }

        // Mark as initialized
        if (adNetworkInitialisationHandler.adNetworkInitialisationCallbacks != null) {
            // Reached whether or not any partner started. It fires only if initialisation
            // callbacks are registered.
            onAdNetworkInitialised();
        }
    }

    @Override
    public void setUserConsent(boolean consentToAllAds, String consentString) {
        // Consent is forwarded only after a successful init; calls made earlier are not stored.
        // Only the consent string reaches the SDK, and the boolean is merely logged.
        if (isInitialized) {
            NimbusAdManager.setGdprConsent(consentString);
            logInfo("User consent set: " + consentToAllAds + ", consent string: " + consentString);
        }
    }

    @Override
    public String getSDKVersion() {
        return "2.35.2";
    }

    @Override
    public void setBannersVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden banner takes no layout space. When there is no
        // banner frame this does nothing.
        if (bannerAdFrame != null) {
            bannerAdFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            logInfo("Banner visibility set to: " + isVisible);
        }
    }

    @Override
    public void destroyBanner() {
        // The controller is destroyed before the frame is detached. Both steps are null-checked
        // and their fields cleared, so a second call does nothing.
        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.destroy();
            bannerAdLoader.adWaterfallObject = null;
            logInfo("Banner ad destroyed");
        }

        if (bannerAdFrame != null) {
            bannerAdFrame.removeAllViews();
            ViewGroup parentView = (ViewGroup) bannerAdFrame.getParent();
            if (parentView != null) {
                parentView.removeView(bannerAdFrame);
            }
            // Once this is cleared, setBannersVisible does nothing until the next loadBannerAd
            // creates a new frame.
            bannerAdFrame = null;
        }
    }

    @Override
    protected void addBannerToView() {
        // 320x50 converted from device-independent size to pixels, matching the
        // Format.BANNER_320_50 requested in loadBannerAd, and anchored at bottom centre.
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                UtilityClass.sizeToDevicePixels(unityActivity, 320),  // width 
                UtilityClass.sizeToDevicePixels(unityActivity, 50),   // height
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL
        );
        
        // Clear any existing parent
        if (bannerAdFrame.getParent() != null && bannerAdFrame.getParent() instanceof ViewGroup)
        {
            ((ViewGroup)bannerAdFrame.getParent()).removeView(bannerAdFrame);
        }
        
        // Add to view with layout params
        unityActivity.addContentView(bannerAdFrame, bannerLayoutParams);
        
        logInfo("Banner view added to activity");
    }

    @Override
    public void loadAd(AdNetworkData adNetworkData, int unityAppID, float cpm, boolean isTestDevice)
    {
        // The load methods read this per-type floor with cpmFloor.get, so it is stored before
        // super.loadAd. A later call for the same type overwrites the earlier value.
        cpmFloor.put(adNetworkData.adType, cpm);
        super.loadAd(adNetworkData, unityAppID, cpm, isTestDevice);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // Reports failure through the loader callbacks instead of throwing, so the caller's
        // waterfall receives a normal load failure.
        if (!isInitialized) {
            logError("Cannot load interstitial ad - SDK not initialized");
            notifyAdFailedToLoad("interstitial", "not Initialised");
            return;
        }

        logInfo("Loading interstitial ad: " + waterfall.config.GetId() + " With Floor: " + cpmFloor);

        // Kept in a field because the delay is applied only later, when makeRequest's listener
        // builds the renderer.
        intCloseButtonDelay = waterfall.config.close_button_delay;

        // The interstitial floor is written to both the video and the banner impression. Math.max
        // raises small values, so a cpm of 0 becomes 0.01 and a cpm of 2.5 stays 2.5.
        NimbusRequest request = NimbusRequest.forInterstitialAd(waterfall.config.GetId());
        
        // Set the bid floor
        request.request.imp[0].video.bidfloor = Math.max(cpmFloor.get("interstitial"), 0.01f);
        request.request.imp[0].banner.bidfloor = Math.max(cpmFloor.get("interstitial"), 0.01f);

        // Partners are added in list order, each only if some interstitial unit lists it. Whether
        // its app config is active is not checked here.
        for (AggregatorDemandPartnerBase demandPartner : demandPartners) {
            if (IsDemandPartnerEnabled("interstitial", demandPartner.GetDemandPartnerName())) {
                logInfo("Adding demand partner to Request INT: " + demandPartner.GetDemandPartnerName());
                demandPartner.AddInterstitialDemandPartnerToRequest(request);
            }
        }

        // The call returns at once; loaded or failed callbacks come from the listener inside
        // makeRequest.
        makeRequest(request, "interstitial");
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
        if (!isInitialized) {
            logError("Cannot load rewarded ad - SDK not initialized");
            notifyAdFailedToLoad("rewarded", "not Initialised");
            return;
        }

        // Same pattern as interstitial, but in a separate field, so a pending interstitial
        // response does not take the rewarded delay.
        rvCloseButtonDelay = waterfall.config.close_button_delay;

        // Only the video impression gets a floor for rewarded requests, with the same 0.01
        // minimum.
        NimbusRequest request = NimbusRequest.forRewardedVideo(waterfall.config.GetId());
        
        // Set the bid floor
        request.request.imp[0].video.bidfloor = Math.max(cpmFloor.get("rewarded"), 0.01f);

        for (AggregatorDemandPartnerBase demandPartner : demandPartners) {
            if (IsDemandPartnerEnabled("rewarded", demandPartner.GetDemandPartnerName())) {
                logInfo("Adding demand partner to Request RV: " + demandPartner.GetDemandPartnerName());
                demandPartner.AddRewardDemandPartnerToRequest(request);
            }
        }

        makeRequest(request, "rewarded");
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall) {
        if (!isInitialized) {
            logError("Cannot load banner ad - SDK not initialized");
            notifyAdFailedToLoad("banner", "not Initialised");
            return;
        }

        logInfo("Loading banner ad");

        // The banner impression is fetched through requireNonNull, so a request without a banner
        // object throws a NullPointerException here instead of sending without a floor.
        NimbusRequest request = NimbusRequest.forBannerAd(waterfall.config.GetId(), Format.BANNER_320_50, (byte) 5);
        // Set the bid floor
        Objects.requireNonNull(request.request.imp[0].banner).bidfloor = Math.max(cpmFloor.get("banner"), 0.01f);

        for (AggregatorDemandPartnerBase demandPartner : demandPartners) {
            if (IsDemandPartnerEnabled("banner", demandPartner.GetDemandPartnerName())) {
                logInfo("Adding demand partner to Request BANNER: " + demandPartner.GetDemandPartnerName());
                demandPartner.AddBannerDemandPartnerToRequest(request);
            }
        }

        // The frame must exist before showAd so the manager can render into it. It is attached to
        // the activity only later, in onAdRendered.
        bannerAdFrame = new FrameLayout(unityActivity);
        // Banners skip makeRequest: the manager both requests and renders, and results arrive
        // through GetBannerAdListener.
        nimbusAdManager.showAd(request,bannerAdFrame,GetBannerAdListener());
    }

    @Override
    protected void showInterstitialAd(String placementId) {
        logInfo("Showing interstitial ad for placement: " + placementId);
        // The controller exists only after a successful response in makeRequest, and start
        // displays it. Without one, a failure with reason "sdk_error" is reported, but only if
        // callbacks and ad info are both set.
        if (interstitialAdLoader.adWaterfallObject != null) {
            interstitialAdLoader.adWaterfallObject.start();
        } else {
            logInfo("interstitial failed to show for placement: " + placementId);
            if (interstitialAdLoader.interstitialAdCallbacks != null && interstitialAdLoader.adInfoWaterfall != null) {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, "sdk_error");
            }
        }
    }

    @Override
    protected void showRewardedAd(String placementId) {
        logInfo("Showing rewarded ad for placement: " + placementId);
        // Mirrors showInterstitialAd, but without logging when nothing is loaded.
        if (rewardedAdLoader.adWaterfallObject != null) {
            rewardedAdLoader.adWaterfallObject.start();
        } else {
            if (rewardedAdLoader.rewardedAdCallbacks != null && rewardedAdLoader.adInfoWaterfall != null) {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, "sdk_error");
            }
        }
    }

    /**
     * Used only by the interstitial and rewarded loads. The adType string chooses which loader
     * gets the controller, and the same string reaches notifyAdFailedToLoad on error.
     */
    private void makeRequest(NimbusRequest request, final String adType) {
        logInfo(adType + " - Making ad request");

        nimbusAdManager.makeRequest(unityActivity, request, new RequestManager.Listener() {
                    @Override
                    public void onAdResponse(NimbusResponse response) {
                        logInfo(adType + " - Ad request successful, Price: " + response.bidRaw() + " Ad_Network: " + response.network() + " Auction ID: " + response.bid.auction_id);

                        // Ad info is filled before the loaded callbacks below, so listeners
                        // already see the winning network, eCPM and revenue.
                        UpdateCPMAndNameOnImpressionData(adType, response);

                        switch (adType) {
                            case "interstitial":
                                // The delay is set on the class right before loadBlockingAd, so
                                // the renderer built next uses this type's delay and not the one
                                // stored by the last load of the other type.
                                BlockingAdRenderer.setCloseButtonDelay(intCloseButtonDelay);
                                logInfo("INT: Set Close Button Delay To " + intCloseButtonDelay);
                                interstitialAdLoader.adWaterfallObject = Renderer.loadBlockingAd(unityActivity, response);
                                // The listener is attached before the loaded callback, so
                                // impression and close events from a show triggered by that
                                // callback are not missed.
                                interstitialAdLoader.adWaterfallObject.listeners.add(GetInterstitialAdControllerListener());
                                if (interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {
                                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                                }
                                break;
                            case "rewarded":
                                BlockingAdRenderer.setCloseButtonDelay(rvCloseButtonDelay);
                                logInfo("RV: Set Close Button Delay To " + rvCloseButtonDelay);
                                rewardedAdLoader.adWaterfallObject = Renderer.loadBlockingAd(unityActivity, response);
                                rewardedAdLoader.adWaterfallObject.listeners.add(GetRewardedAdControllerListener());
                                if (rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {
                                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                                }
                                break;
                            case "banner":
                                // Never reached from this class's banner path, because banner
                                // responses go through GetBannerAdListener.
                                break;
                            default:
                                logError(adType + " - Unknown ad type");
                        }
                    }

                    @Override
                    public void onError(NimbusError error) {
                        logError(adType + " - Request failed: " + error.getMessage());
                        // Passes the SDK's message as the failure reason, using the same callback
                        // path as the not-initialised check.
                        notifyAdFailedToLoad(adType, error.getMessage());
                    }
                });
    }

    /**
     * Treats bidRaw as the eCPM and derives per-impression revenue as price / 1000. A price of 2.5
     * gives ecpm "2.500000" and revenue "0.002500". %f always writes six decimals, and Locale.ROOT
     * keeps a period as the decimal separator.
     */
    private void UpdateCPMAndNameOnImpressionData(String adType, NimbusResponse response) {
        float price = response.bidRaw();
        logInfo(adType + " - Price: " + price);
        logInfo(adType + " - m_cpmFloor: " + cpmFloor);
        String adNetworkName = response.network();
        // A null or empty network name is recorded as "unknown".
        adNetworkName = adNetworkName == null || adNetworkName.isEmpty() ? "unknown" : adNetworkName;

        switch (adType) {
            case "interstitial":
                interstitialAdLoader.adInfoWaterfall.managedAdNetworkId = adNetworkName;
                interstitialAdLoader.adInfoWaterfall.ecpm = String.format(Locale.ROOT, "%f", price);
                interstitialAdLoader.adInfoWaterfall.revenue = String.format(Locale.ROOT, "%f", price / 1000f);
                break;
            case "rewarded":
                rewardedAdLoader.adInfoWaterfall.managedAdNetworkId = adNetworkName;
                rewardedAdLoader.adInfoWaterfall.ecpm = String.format(Locale.ROOT, "%f", price);
                rewardedAdLoader.adInfoWaterfall.revenue = String.format(Locale.ROOT, "%f", price / 1000f);
                break;
            case "banner":
                bannerAdLoader.adInfoWaterfall.managedAdNetworkId = adNetworkName;
                bannerAdLoader.adInfoWaterfall.ecpm = String.format(Locale.ROOT, "%f", price);
                bannerAdLoader.adInfoWaterfall.revenue = String.format(Locale.ROOT, "%f", price / 1000f);
                break;
            default:
                logError(adType + " - Unknown ad type");
        }
    }

    /**
     * The response arrives first and marks the banner loaded. Render comes later, and only then is
     * the controller stored and the frame attached.
     */
    private NimbusAdManager.Listener GetBannerAdListener() {
        return new NimbusAdManager.Listener() {
            @Override
            public void onError(NimbusError error) {
                logInfo("banner GetBannerAdListener - Error: " + error.getMessage());
                notifyAdFailedToLoad("banner", error.getMessage());
            }

            @Override
            public void onAdResponse(NimbusResponse response) {
                UpdateCPMAndNameOnImpressionData("banner", response);

                logInfo("banner GetBannerAdListener - onAdResponse: ");

                //Notify Callbacks
                if (bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null && bannerAdLoader.adInfoWaterfall != null) {
                    // Unlike fullscreen ads, banners report impression data at load time together
                    // with the loaded callback, not on an IMPRESSION event.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdRendered(AdController controller) {
                logInfo("banner GetBannerAdListener - onAdRendered:");
                // The controller is stored here so destroyBanner can destroy it later. Only after
                // that is the frame attached to the activity.
                bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                bannerAdLoader.adWaterfallObject = controller;
                // Add the ad view to the activity
                addBannerToView();
            }

        };
    }

    /**
     * SDK errors are only logged and trigger no callback. LOADED also only logs, because the
     * loaded callback was already sent from makeRequest.
     */
    private AdController.Listener GetInterstitialAdControllerListener() {
        return new AdController.Listener() {
            @Override
            public void onError(NimbusError error) {
                logInfo("interstitial - Error: " + error.getMessage());
                logInfo("interstitial - Error Cause: " + error.getCause());
            }

            @Override
            public void onAdEvent(AdEvent event) {
                logInfo("interstitial - Event: " + event);
                if (event == AdEvent.LOADED) {
                    // Ready to show
                    logInfo("interstitial - Ad loaded");
                } else if (event == AdEvent.IMPRESSION) {
                    logInfo("interstitial AdEvent.IMPRESSION");

                    // Show and impression-data callbacks fire together on the SDK's IMPRESSION
                    // event, and only when both callbacks and ad info exist.
                    if (interstitialAdLoader.interstitialAdCallbacks != null && interstitialAdLoader.adInfoWaterfall != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                } else if (event == AdEvent.DESTROYED) {
                    // Ad is being destroyed
                    logInfo("interstitial AdEvent.DESTROYED");

                    // The loader keeps this controller reference after destroy. It is replaced
                    // only by the next successful response in makeRequest.
                    if (interstitialAdLoader.adWaterfallObject != null) {
                        interstitialAdLoader.adWaterfallObject.destroy();
                    }

                    if (interstitialAdLoader.interstitialAdCallbacks != null && interstitialAdLoader.adInfoWaterfall != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                    }
                }
            }
        };
    }

    /**
     * Same event mapping as the interstitial listener, plus COMPLETED, which grants the reward.
     */
    private AdController.Listener GetRewardedAdControllerListener() {
        return new AdController.Listener() {
            @Override
            public void onError(NimbusError error) {
                logInfo("rewarded - Error: " + error.getMessage());
                logInfo("rewarded - Error Cause: " + error.getCause());
            }

            @Override
            public void onAdEvent(AdEvent event) {
                if (event == AdEvent.LOADED) {
                    // Ready to show
                    logInfo("rewarded - Ad loaded");
                } else if (event == AdEvent.IMPRESSION) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null && rewardedAdLoader.adInfoWaterfall != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                    }

                    // Logged after the callbacks, unlike the interstitial listener, which logs
                    // first.
                    logInfo("rewarded AdEvent.IMPRESSION");
                } else if (event == AdEvent.DESTROYED) {
                    // Ad is being destroyed
                    logInfo("rewarded AdEvent.DESTROYED");

                    if (rewardedAdLoader.adWaterfallObject != null) {
                        rewardedAdLoader.adWaterfallObject.destroy();
                    }
                    
                    if (rewardedAdLoader.rewardedAdCallbacks != null && rewardedAdLoader.adInfoWaterfall != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                    }
                } else if (event == AdEvent.COMPLETED) {
                    // User has earned the reward
                    logInfo("Rewarded ad completed");
                    // Unlike the other callbacks, this checks only that callbacks exist, not ad
                    // info. The reward follows COMPLETED whatever order it has relative to
                    // DESTROYED.
                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }
        };
    }

    /**
     * Maps an ad type to its loader's failure callback, always passing false as the second
     * argument and the given message as the reason. Unknown types match no case and report
     * nothing.
     */
    private void notifyAdFailedToLoad(String adType, String errorMessage) {
        switch (adType) {
            case "interstitial":
                if (interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall,false,errorMessage);
                }
                break;
            case "rewarded":
                if (rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall,false,errorMessage);
                }
                break;
            case "banner":
                if (bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall,false,errorMessage);
                }
                break;
        }
    }

    private void logInfo(String message)
    {
        // Each line is prefixed with the base class's adNetworkName, so logs from several networks
        // in the shared logger can be told apart.
        AlmadaLogger.getInstance().log("[" + adNetworkName + "] " + message);
    }

    private void logError(String message)
    {
        // Goes to the same log call as logInfo; errors differ only by the "Error:" prefix.
        AlmadaLogger.getInstance().log("[" + adNetworkName + "] Error: " + message);
    }
}
