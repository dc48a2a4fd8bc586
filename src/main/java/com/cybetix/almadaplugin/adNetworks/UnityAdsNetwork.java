/*
 * Connects the Unity Ads SDK to the plugin's BaseAdNetwork contract, covering initialisation, GDPR
 * consent, interstitial, rewarded and banner ads. init pushes the stored consent flag into Unity
 * metadata before starting the SDK, then reports the outcome through the base class's initialised
 * or failed hooks. Interstitial and rewarded ads are loaded and shown only by placement id through
 * static UnityAds calls, so no ad object is kept for them. Banners are held as a BannerView in
 * bannerAdLoader.adWaterfallObject, which the load, visibility, destroy and view-attach methods
 * all share. The SDK listeners forward events to the callbacks on the matching loader with that
 * loader's adInfoWaterfall, and skip forwarding when those callbacks are null.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/**
 * Interstitial and rewarded ads keep no object here; only the banner has a live view object.
 */
public class UnityAdsNetwork extends BaseAdNetwork<Void, Void, BannerView>
{
    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // The base call runs first; the metadata step below reads the inherited unityActivity and
        // userConsented fields.
        super.init(activity, appId, appKey);

        // Consent is committed before UnityAds.initialize so the SDK already has the consent value
        // when it starts. The application context is used rather than the activity.
        MetaData gdprConsent = new MetaData(unityActivity.getApplicationContext());
        gdprConsent.set("gdpr.consent", userConsented);
        gdprConsent.commit();

        // Debug mode only adds SDK logging. It is switched on only when the manager is in test
        // mode.
        if(AdNetworksManager.getInstance().IsTestMode) {
            UnityAds.setDebugMode(true);
        }

        // The false argument is the SDK's own test-mode flag, so IsTestMode turns on debug logging
        // but does not request test ads.
        UnityAds.initialize(unityActivity, appKey, false, new IUnityAdsInitializationListener()
        {
            @Override
            public void onInitializationComplete()
            {
                // Marks this network as initialised in the base class before the log line, so
                // waiting code is released as soon as the SDK reports success.
                onAdNetworkInitialised();

                AlmadaLogger.getInstance().log("[UNITYADS] Initialised SDK");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Failed to initialise: " + message);

                // Only the SDK's message text is passed on; the error enum is dropped.
                onAdNetworkFailedToInitialise(message);
            }
        });
    }

    @Override
    public void setUserConsent(boolean consented, String consentString)
    {
        super.setUserConsent(consented, consentString);

        // Before initialisation, only the base-class call runs. init later commits userConsented
        // in its own metadata step, so the value is not lost.
        if(isInitialised()) {
            MetaData gdprConsent = new MetaData(unityActivity.getApplicationContext());
            gdprConsent.set("gdpr.consent", consented);
            gdprConsent.commit();
        }
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        // The field is null when no banner has been loaded, or after destroyBanner or a failed
        // load, so the call is then a no-op.
        if(bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        // INVISIBLE hides the banner but keeps its layout space and its attachment to the content
        // view, unlike GONE.
        bannerAdLoader.adWaterfallObject.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if(bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        // After destroy the reference is cleared, so later visibility, attach and destroy calls
        // return early and the next load builds a fresh view.
        bannerAdLoader.adWaterfallObject.destroy();
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    protected void addBannerToView()
    {
        if(bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        View newAdView = bannerAdLoader.adWaterfallObject;

        //Remove from previous parent
        if(newAdView.getParent() != null && newAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup)newAdView.getParent()).removeView(newAdView);
        }

        // The 320x50 size matches the UnityBannerSize requested in loadBannerAd and is converted
        // to device pixels. BOTTOM | CENTER pins the banner to the bottom edge, centred
        // horizontally. addContentView lays it over the activity's existing content, and Android
        // would reject it if it still had a parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50), Gravity.BOTTOM | Gravity.CENTER);
        unityActivity.addContentView(newAdView, layoutParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall fromWaterfall)
    {
        // Only the placement id from the waterfall config goes to the SDK. Nothing is stored, so
        // success or failure is known only through the interstitial callbacks.
        UnityAds.load(fromWaterfall.config.GetId(), new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Interstitial ad loaded");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message)
            {
                // The log records the error enum, while the callback receives the readable
                // message.
                AlmadaLogger.getInstance().log("[UNITYADS] Interstitial ad failed to load " + unityAdsLoadError);
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, message);
                }
            }
        });
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall fromWaterfall)
    {
        // The same static load call as for interstitials; only the callbacks differ, so which
        // loader hears the result depends on which method started the load.
        UnityAds.load(fromWaterfall.config.GetId(), new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Rewarded ad loaded");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Rewarded ad failed to load " + message);
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, message);
                }
            }
        });
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall fromWaterfall)
    {
        // The BannerView is stored before load() so destroyBanner and setBannersVisible can reach
        // it while it is still loading. A banner from an earlier load is destroyed first.
        destroyBanner();
        // The banner size requested here must stay in step with the layout params in
        // addBannerToView, or the view and its slot would differ.
        bannerAdLoader.adWaterfallObject = new BannerView(unityActivity, fromWaterfall.config.GetId(), new UnityBannerSize(320, 50));

        AlmadaLogger.getInstance().log("[UNITYADS] Loading Banner: " + fromWaterfall.config.GetId());

        BannerView.IListener bannerListener = new BannerView.IListener()
        {
            @Override
            public void onBannerLoaded(BannerView bannerView)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Banner ad loaded");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }

                // Enables the view before it is attached, so it can receive touches once added to
                // the screen.
                bannerView.setEnabled(true);

                // The view is attached only after a successful load, so a failed banner never
                // appears on screen.
                addBannerToView();
            }

            @Override
            public void onBannerShown(BannerView bannerView)
            {
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    // The SDK's shown event is reported both as the show and as the impression;
                    // there is no separate impression event for banners.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onBannerClick(BannerView bannerView)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Banner ad clicked");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo)
            {
                // Destroying first clears adWaterfallObject before failure is reported. Any retry
                // started from the callback then begins from an empty slot, and visibility calls
                // do nothing.
                destroyBanner();

                AlmadaLogger.getInstance().log("[UNITYADS] Banner ad failed to load " + bannerErrorInfo.errorMessage);
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, bannerErrorInfo.errorMessage);
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Banner left application");
            }
        };

        // The listener is set before load() so that no load event can arrive unobserved.
        bannerAdLoader.adWaterfallObject.setListener(bannerListener);
        bannerAdLoader.adWaterfallObject.load();
    }

    @Override
    protected void showInterstitialAd(String placementID)
    {
        // A new listener is built for each show, so events are always tied to the interstitial
        // loader's current adInfoWaterfall at the time they fire.
        IUnityAdsShowListener listener = new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message)
            {
                AlmadaLogger.getInstance().log("[UNITYADS]  interstitial ad show failed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, message);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Interstitial ad Shown");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                    // The impression is reported together with the show start, both in the same
                    // step.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] clicked interstitial ad");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Interstitial ad closed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    // Closed is reported for every completion state, including a skipped ad.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }
            }
        };

        // Default show options are used; the activity hosts the full-screen ad.
        UnityAds.show(unityActivity, placementID, new UnityAdsShowOptions(), listener);
    }

    @Override
    protected void showRewardedAd(String placementID)
    {
        IUnityAdsShowListener listener = new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Rv ad failed to show: " + message);
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, message);
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Rv ad shown");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                AlmadaLogger.getInstance().log("[UNITYADS] Rv ad clicked");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState)
            {
                // The reward is granted only for COMPLETED. A SKIPPED completion still reaches the
                // close callback below but gives no reward. For example, a user who skips halfway
                // gets onRewardedAdDidClose without onRewardUser.
                if(unityAdsShowCompletionState.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    AlmadaLogger.getInstance().log("[UNITYADS] RewardUser");
                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                    }
                }

                AlmadaLogger.getInstance().log("[UNITYADS] Rv ad closed");
                // Close is always reported after any reward, so callers can rely on the reward
                // having been handled before the ad is closed.
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }
            }
        };

        UnityAds.show(unityActivity, placementID, new UnityAdsShowOptions(), listener);
    }

    @Override
    public String getSDKVersion()
    {
        // Returns the version string reported by the linked Unity Ads SDK at runtime.
        return UnityAds.getVersion();
    }
}
