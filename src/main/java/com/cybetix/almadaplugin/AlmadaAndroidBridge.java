package com.cybetix.almadaplugin;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.AlmadaImpressionDataListener;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInitialisationCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaLoggerDelegate;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

/**
 * Single entry point for the Unity side. Calls from the game are forwarded to AlmadaMediator, and
 * mediator callbacks are turned into messages sent to named Unity game objects. The only exception
 * is impression data, which goes to a listener.
 */
public class AlmadaAndroidBridge implements IAlmadaInitialisationCallbacks, IAlmadaInterstitialAdCallbacks,
        IAlmadaRewardedAdCallbacks, IAlmadaBannerAdCallbacks, IAlmadaLoggerDelegate {

    /**
     * The synchronized modifier only guards the read of an already built instance.
     */
    public static synchronized AlmadaAndroidBridge GetInstance() {
        return instance;
    }
    /**
     * The instance is created eagerly when the class loads, so GetInstance never returns null and
     * never constructs anything.
     */
    private static final AlmadaAndroidBridge instance = new AlmadaAndroidBridge();

    private boolean isSdkInitialised = false;

    // the impression data listener
    private AlmadaImpressionDataListener impressionDataListener;

    //region (SDK Standalone) Unity activity
    private static Activity activity;

    /**
     * This is static, so it can be called before the singleton is used. It is stored apart from
     * the activity given to InitialiseSDK.
     */
    public static void SetUnityActivity(Activity unityActivity) {
        activity = unityActivity;
    }
    //endregion (SDK Standalone) Unity activity

    //#region init
    public void InitialiseSDK(Activity activity, String appID, boolean debug) {

        if (isSdkInitialised) {
            // A repeated call only logs and returns. The appID and debug values from this call are
            // not used, and the mediator keeps the setup from the first call.
            AlmadaLogger.getInstance().log("[ALMADA] Almada SDK is Already Initialised! " + appID);
            return;
        }

        // The flag is set before the mediator is called, so a second call made while the first is
        // still running is turned away at the check above. Only the failure callback clears it, so
        // InitialiseSDK can run again only after a reported failure.
        isSdkInitialised = true;

        // The logger delegate is set before the next log line, so that line already reaches Unity
        // through onLogReceived.
        AlmadaLogger.getInstance().setLoggingDelegate(this);
        AlmadaLogger.getInstance().log("[ALMADA] Initialisation called with ID: " + appID);
        // This bridge is passed four times, as the initialisation, interstitial, rewarded and
        // banner callbacks. Every mediator event therefore comes back to the listener methods
        // below. The activity used here is the method parameter, which shadows the static field
        // set by SetUnityActivity.
        AlmadaMediator.GetInstance().init(activity, appID, this, this, this, this, debug);
    }

    //region (SDK Standalone) public method to make a new ads request, used for bid ads
    public void DoAdsRequest(String adType, double bidAdsRevenue) {
        // The ad type and the revenue value are forwarded unchanged. Any checks on them happen in
        // the mediator.
        AlmadaMediator.GetInstance().doAdsRequest(adType, bidAdsRevenue);
    }
    //endregion (SDK Standalone) public method to make a new ads request, used for bid ads

    //region (SDK Standalone) impression data listener
    public void SetImpressionDataListener(AlmadaImpressionDataListener listener) {
        // Impression callbacks read this field when their background task runs, not when the event
        // arrives. A listener set, replaced or cleared in between affects tasks that are already
        // queued.
        this.impressionDataListener = listener;

        AlmadaLogger.getInstance().log("[ALMADA] ImpressionDataListener Set !!");
    }
    //endregion (SDK Standalone) impression data listener

    //region (SDK Standalone) getters for A/B test data
    public String GetAbTestGroupId() {
        return UtilityClass.getInstance().getAbTestGroupId();
    }

    public String GetAbTestId() {
        return UtilityClass.getInstance().getAbTestId();
    }
    //endregion (SDK Standalone) getters for A/B test data

    //region (SDK Standalone) time for bid ads to retry the request after a lost bid
    public void SetRetryBannerAdsRequestTimeAfterLostBid(long timeToWaitToRetry) {
        // The value is passed straight to the mediator, and its unit is whatever the mediator
        // expects.
        AlmadaMediator.GetInstance().setRetryBannersRequestTimeAfterLostBid(timeToWaitToRetry);
    }
    //endregion (SDK Standalone) time for bid ads to retry the request after a lost bid

    //endregion init

    //#region Setters

    public void SetEnvironmentType(String environment) {
        AlmadaMediator.GetInstance().setEnvironmentType(environment);
    }

    public void SetUnitySDKVersion(String unitySdkVersion) {
        AlmadaMediator.GetInstance().setUnitySdkVersion(unitySdkVersion);
    }

    public void SetDebugMode(boolean enable) {
        // no-op
    }

    public void SetNetworksMetaData(String networksMetaData) {

    }

    public void SetAdaptersDebug(String debug) {

    }

    public void SetCountryCode(String countryCode) {
        AlmadaMediator.GetInstance().setCountryCode(countryCode);
    }

    public void ShouldTrackNetworkState(String track) {

    }

    public void SetAppVersion(String version) {
        AlmadaMediator.GetInstance().setAppVersion(version);
    }

    //region Set the mode to unit test mode
    public void ActivateUnitTestMode() {
        // This always passes true. The bridge gives no way to turn unit test mode off again.
        AlmadaMediator.GetInstance().activateUnitTestsMode(true);
    }
    //endregion Set the mode to unit test mode

    public void SetConsent(boolean consent) {
        AlmadaMediator.GetInstance().setConsent(consent);
    }
    //endregion

    //#region Setters for expanded Almada information

    public void SetUserId(String userId) {
        AlmadaMediator.GetInstance().setUserId(userId);
    }

    public void SetSessionId(String sessionId) {
        AlmadaMediator.GetInstance().setSessionId(sessionId);
    }

    public void SetAppInstallId(String appInstallId) {
        AlmadaMediator.GetInstance().setAppInstallId(appInstallId);
    }
    //#endregion Setters for expanded Almada information

    //#region rewarded video
    public void LoadRewardedVideo() {
        AlmadaMediator.GetInstance().loadRewardedAd();
    }

    public void ShowRewardedVideo() {
        AlmadaMediator.GetInstance().showRewardedAd();
    }

    public boolean IsRewardedVideoAvailable() {
        return AlmadaMediator.GetInstance().isAdReady("rewarded");
    }
    //#endregion Rewarded Video

    //#region Interstitial
    public void LoadInterstitial() {
        AlmadaMediator.GetInstance().loadInterstitialAd();
    }

    public boolean IsInterstitialReady() {
        return AlmadaMediator.GetInstance().isAdReady("interstitial");
    }

    public void ShowInterstitial() {
        AlmadaMediator.GetInstance().showInterstitialAd();
    }

    //#endregion Interstitial

    //#region Banner
    public void LoadBanner()
    {
        AlmadaMediator.GetInstance().loadBannerAd();
    }

    public void DestroyBanner()
    {
        AlmadaMediator.GetInstance().destroyBanner();
    }

    public void DisplayBanner() {
        AlmadaMediator.GetInstance().setBannersVisible(true);
    }

    public void HideBanner() {
        AlmadaMediator.GetInstance().setBannersVisible(false);
    }
    //#endregion Banner

    //region custom headers for all requests
    public void SetAppInitRequestHeader(String requestHeaderValue) {
        AlmadaMediator.GetInstance().setAppInitRequestHeader(requestHeaderValue);
    }

    public void SetAdRequestHeader(String requestHeaderValue) {
        AlmadaMediator.GetInstance().setAdRequestHeader(requestHeaderValue);
    }

    public void SetWaterfallReportRequestHeader(String requestHeaderValue) {
        AlmadaMediator.GetInstance().setWaterfallReportRequestHeader(requestHeaderValue);
    }

    public void SetDeliveryReportRequestHeader(String requestHeaderValue) {
        AlmadaMediator.GetInstance().setDeliveryReportRequestHeader(requestHeaderValue);
    }
    //endregion custom headers for all requests

    //region internal debugging
    public void ForceClearLoadedAdsInfo() {
        AlmadaMediator.GetInstance().forceClearLoadedAdsInfo();
    }
    //endregion internal debugging

    //region internal debugging
    public void AdjustBidAdsRevenueForUnitTests(boolean adjustBid) {
        AlmadaMediator.GetInstance().adjustBidAdsRevenueForUnitTests(adjustBid);
    }
    //endregion internal debugging

    //region (SDK Standalone) Load Only waterfall ads APIs
    // Load Only Waterfall ads methods/callbacks
    public void SetLoadOnlyWaterfallAds(boolean enable)
    {
        AlmadaMediator.GetInstance().setLoadOnlyWaterfallAds(enable);
    }
    //endregion (SDK Standalone) Load only waterfall ads APIs

    //region (SDK Standalone) Timeout waterfall ads APIs
    // Timeout waterfall ads methods/callbacks
    public void SetTimeoutImmediately(boolean timeout) {
        AlmadaMediator.GetInstance().setTimeoutImmediately(timeout);
    }
    //endregion (SDK Standalone) Timeout waterfall ads APIs

    //#region Behaviour
    public void LogBiddingTokens() {

    }

    public void ValidateIntegration() {
    }

    public void OnApplicationPause(boolean applicationPause) {

    }

    public void SetPauseGame(String pauseGame) {
    }
    //#endregion Behaviour

    //region Init LISTENER
    @Override
    public void almadaSDKDidInitialize() {
        // The completion event carries an empty payload. The game learns of success only through
        // this message.
        AlmadaLogger.getInstance().log("[ALMADA] SDK initialised!!");
        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaEvents, "SendOnSdkInitializationCompletedEvent", "");
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * The error object is not forwarded. Unity receives the failure event with an empty payload.
     */
    @Override
    public void almadaSDKFailedToInitializeWithError(Error error) {
        AlmadaLogger.getInstance().log("[ALMADA] SDK failed to initialised");

        // Clearing the flag lets the game call InitialiseSDK again after this failure. The success
        // path never resets it.
        isSdkInitialised = false;

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaEvents, "SendOnSdkInitialisationFailedEvent", "");
        //endregion (SDK Standalone) Unity-Specific
    }
    //endregion Init LISTENER

    // Misconfigured networks
    @Override
    public void onMisconfiguration(String errorMessage) {
        // The raw error message is both logged and sent to Unity as the event payload.
        AlmadaLogger.getInstance().log("[ALMADA] Detected misconfiguration. " + errorMessage);

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaEvents, "SendOnMisConfigurationDetectedEvent", errorMessage);
        //endregion (SDK Standalone) Unity-Specific
    }


    //region Interstitial LISTENER
    @Override
    public void onInterstitialLoaded(AlmadaAdInfo adInfo) {
        // The ready event carries the impression JSON built from adInfo, the same shape used by
        // the show, click and close events.
        AlmadaLogger.getInstance().log("[ALMADA_BRIDGE] Interstitial loaded");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdReadyEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Preload notifications produce no Unity event.
     */
    @Override
    public void onInterstitialAdPreloaded(String adNetworkName, String adUnitId) {
    }

    /**
     * Load failures for interstitials send an empty payload. The time-out flag and the error
     * message do not reach Unity.
     */
    @Override
    public void onInterstitialFailedToLoad(AlmadaAdInfo adInfo, boolean hasTimedOut, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] int failed to load");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdLoadFailedEvent", "");
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onInterstitialDidShow(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnInterstitialDidShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdOpenedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Show failures send the impression JSON, not errorMessage.
     */
    @Override
    public void onInterstitialFailedToShow(AlmadaAdInfo adInfo, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] OnInterstitialFailedToShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdFailedToDisplayEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onInterstitialClicked(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnInterstitialClicked!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdClickedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onInterstitialClosed(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnInterstitialClosed!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaInterstitialAdEvents, "SendOnInterstitialAdClosedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Impression data is not sent as a Unity message. It goes to the listener from a background
     * task, so the listener is invoked off the calling thread.
     */
    @Override
    public void onInterstitialImpressionDataLoaded(AlmadaAdInfo adInfo) {
        // post on a worker thread
        UtilityClass.getInstance().postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                // call the listener if it's not null
                if (impressionDataListener != null) {
                    // send the json to the listener
                    impressionDataListener.onImpressionDataReady(UtilityClass.getInstance().getImpressionDataJson(adInfo));
                    AlmadaLogger.getInstance().log("[ALMADA] OnInterstitialImpressionDataLoaded!!");
                }
            }
        });
    }
    //endregion Interstitial LISTENER

    //#region Rewarded Video LISTENER
    @Override
    public void onRewardedAdLoaded(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdLoaded!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdReadyEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * As with interstitials, the load failure event carries an empty payload, not the ad info or
     * the error.
     */
    @Override
    public void onRewardedAdFailedToLoad(AlmadaAdInfo adInfo, boolean hasTimedOut, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdFailedToLoad!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdLoadFailedEvent", "");
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onRewardedAdDidShow(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdDidShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdOpenedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Same delivery as interstitial impression data: a background task, and only to a listener
     * present at run time.
     */
    @Override
    public void onRewardedAdImpressionDataLoaded(AlmadaAdInfo adInfo) {
        // impression data loaded
        // post on a worker thread
        UtilityClass.getInstance().postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                // call the listener if it's not null
                if (impressionDataListener != null) {
                    // send the json to the listener
                    impressionDataListener.onImpressionDataReady(UtilityClass.getInstance().getImpressionDataJson(adInfo));
                    AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdImpressionDataLoaded!!");
                }
            }
        });
    }

    @Override
    public void onRewardedAdClicked(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdClicked!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdClickedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onRewardedAdDidClose(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdDidClose!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdClosedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * The reward event sends an empty payload, even though adInfo is available.
     */
    @Override
    public void onRewardUser(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardUser!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdRewardedEvent", "");
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * The payload is the impression JSON. errorMessage is not passed on.
     */
    @Override
    public void onRewardedAdFailedToShow(AlmadaAdInfo adInfo, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] OnRewardedAdFailedToShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaRewardedVideoAdEvents, "SendOnRewardedAdFailedToDisplayEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }
    //#endregion Rewarded Video LISTENER

    //#region Banners LISTENER
    @Override
    public void onBannerAdLoaded(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdLoaded!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaBannerAdEvents, "SendOnBannerAdReadyEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Preload notifications produce no Unity event.
     */
    @Override
    public void onBannerAdPreloaded(String adNetworkName, String adUnitId) {
    }

    /**
     * Unlike interstitial and rewarded load failures, the banner load failure does send the
     * impression JSON built from adInfo.
     */
    @Override
    public void onBannerAdFailedToLoad(AlmadaAdInfo adInfo, boolean hasTimedOut, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdFailedToLoad!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaBannerAdEvents, "SendOnBannerAdLoadFailedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onBannerAdDidShow(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdDidShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaBannerAdEvents, "SendOnBannerAdShowSucceededEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Same delivery as the other impression callbacks: background task, and dropped when no
     * listener is set.
     */
    @Override
    public void onBannerAdImpressionDataLoaded(AlmadaAdInfo adInfo) {
        // impression data loaded
        // post on a worker thread
        UtilityClass.getInstance().postBackgroundTask(new Runnable() {
            @Override
            public void run() {
                // call the listener if it's not null
                if (impressionDataListener != null) {
                    // send the json to the listener
                    impressionDataListener.onImpressionDataReady(UtilityClass.getInstance().getImpressionDataJson(adInfo));
                    AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdImpressionDataLoaded!!");
                }
            }
        });
    }

    /**
     * The payload is the impression JSON. errorMessage is not passed on.
     */
    @Override
    public void onBannerAdFailedToShow(AlmadaAdInfo adInfo, String errorMessage) {
        AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdFailedToShow!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaBannerAdEvents, "SendOnBannerAdFailedToDisplayEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }

    @Override
    public void onBannerAdClicked(AlmadaAdInfo adInfo) {
        AlmadaLogger.getInstance().log("[ALMADA] OnBannerAdClicked!!");

        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaBannerAdEvents, "SendOnBannerAdClickedEvent", UtilityClass.getInstance().getImpressionDataJson(adInfo));
        //endregion (SDK Standalone) Unity-Specific
    }
    //#endregion Banners LISTENER

    //#region IAlmadaLoggerDelegate
    @Override
    public void onLogReceived(String log) {
        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaEvents, "SendNativeLogReceivedEvent", log);
        //endregion (SDK Standalone) Unity-Specific
    }

    /**
     * Exceptions that reach the logger are forwarded to Unity as a separate event, distinct from
     * ordinary log lines.
     */
    @Override
    public void onExceptionLogged(String exception) {
        //region (SDK Standalone) Unity-Specific
        SendUnityMessages.sendMessageToUnity(SendUnityMessages.GameObjectName.AlmadaEvents, "SendOnNativeExceptionLogged", exception);
        //endregion (SDK Standalone) Unity-Specific
    }
    //#endregion IAlmadaLoggerDelegate
}
