/*
 * Connects the AppicAds SDK (the com.roibooster.sdk classes) to the plugin's shared ad-network
 * base class, and covers consent, SDK start-up, interstitials, rewarded videos and banners. Each
 * load method builds an SDK ad object from the waterfall entry's config id and stores it in the
 * matching loader's adWaterfallObject, then calls load(). The SDK's listener events are logged and
 * passed on to that loader's callbacks together with its adInfoWaterfall. The show methods later
 * present whichever object was stored last. A banner view is also attached to the bottom centre of
 * the Unity activity each time it loads, and the visibility and destroy methods act on that same
 * stored view.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.roibooster.sdk.ad.banner.APAdBannerSize;
import com.roibooster.sdk.ad.banner.APAdBannerView;
import com.roibooster.sdk.ad.interstitial.APAdInterstitial;
import com.roibooster.sdk.ad.listener.APAdBannerViewListener;
import com.roibooster.sdk.ad.listener.APAdInterstitialListener;
import com.roibooster.sdk.ad.listener.APAdRewardVideoListener;
import com.roibooster.sdk.ad.video.APAdRewardVideo;
import com.roibooster.sdk.core.APSDK;
import com.roibooster.sdk.core.others.APAdError;
import com.roibooster.sdk.core.utils.APSDKListener;

/**
 * The three type arguments are the SDK object types that fill the adWaterfallObject slot of the
 * interstitial, rewarded and banner loaders.
 */
public class AppicAdsNetwork extends BaseAdNetwork<APAdInterstitial, APAdRewardVideo, APAdBannerView>
{
    // ---- GDPR STUFF --------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void setUserConsent(boolean userConsented, String consentString)
    {
        // The base call runs even before the SDK is up, so the consent value is recorded either
        // way. The SDK is only told directly once isInitialised() is true; before that, init sends
        // the userConsented field to the SDK just before starting it.
        super.setUserConsent(userConsented, consentString);
        if (isInitialised())
        {
            APSDK.setAllowPersonalAdvertising(userConsented);
        }
    }

    // ---- INITIALISATION ----------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void init(Activity unityActivity, String mediationName, String appKey)
    {
        // The code below reads this.unityActivity and the userConsented field rather than its own
        // parameters, so the base call has to run first to let the base class fill them in.
        super.init(unityActivity, mediationName, appKey);

        // Configure the AppicAds SDK with the stored consent
        APSDK.setAllowPersonalAdvertising(userConsented);

        // Start-up uses the application context and passes mediationName as the SDK's second
        // argument; appKey is not given to the SDK here. The result arrives later through this
        // listener, which reports success or the SDK's error message back to the base class.
        APSDK.init(this.unityActivity.getApplicationContext(), mediationName, new APSDKListener()
        {
            @Override
            public void onSDKInitializeSuccess()
            {
                onAdNetworkInitialised();
                AlmadaLogger.getInstance().log("[APPIC_ADS] Initialised successfully");
            }

            @Override
            public void onSDKInitializeFail(APAdError error)
            {
                onAdNetworkFailedToInitialise(error.getMsg());
                AlmadaLogger.getInstance().log("[APPIC_ADS] Faild to initialise with error: " + error.getMsg());
            }
        });
    }
    @Override
    public String getSDKVersion()
    {
        return APSDK.getSdkVersion();
    }

    // ---- BANNERS -----------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void addBannerToView()
    {
        if (bannerAdLoader.adWaterfallObject == null)
        {
            return;
        }
        // The 320x50 size is converted to device pixels by UtilityClass and matches the
        // APAdBannerSize320x50 requested in loadBannerAd. CENTER | BOTTOM keeps the banner centred
        // horizontally on the bottom edge of the content.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity,320), UtilityClass.sizeToDevicePixels(unityActivity,50), Gravity.CENTER | Gravity.BOTTOM);
        // An Android view can have only one parent, and addContentView throws
        // IllegalStateException for a view that already has one. This method runs on every
        // successful load of the same view, so the view is detached from any earlier parent before
        // being added again.
        if (bannerAdLoader.adWaterfallObject.getParent() != null && bannerAdLoader.adWaterfallObject.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) bannerAdLoader.adWaterfallObject.getParent()).removeView(bannerAdLoader.adWaterfallObject);
        }
        unityActivity.addContentView(bannerAdLoader.adWaterfallObject, adParams);
    }

    // ---- INTERSTITIALS -----------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfallObj)
    {
        // Instantiate the interstitial ad and load it with an ad request.
        interstitialAdLoader.adWaterfallObject = new APAdInterstitial(
                waterfallObj.config.GetId(), new APAdInterstitialListener()
        {
            // Every listener method here first logs, then forwards the event only when
            // interstitialAdCallbacks is non-null, so events are dropped without notice if no
            // callbacks object is set. Each forwarded event carries the loader's adInfoWaterfall.
            @Override
            public void onApAdInterstitialLoadSuccess(APAdInterstitial ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Interstitial ad loaded");

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onApAdInterstitialLoadFail(APAdInterstitial ad, APAdError error)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] failed to load Interstitial ad with error: " + error.getMsg());

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    // Only the SDK's error message text is passed on as the failure detail.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, error.getMsg());
                }
            }

            @Override
            public void onApAdInterstitialPresentSuccess(APAdInterstitial ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Interstitial ad shown");

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    // None of the listener methods carries impression data, so a successful
                    // presentation reports both the show event and the impression event one after
                    // the other.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onApAdInterstitialPresentFail(APAdInterstitial ad, APAdError error)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Interstitial ad failed to show with error: " + error.getMsg());

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, error.getMsg());
                }
            }

            // Background and landing-page events are left empty, so they reach no callback.
            @Override
            public void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial interstitial)
            {

            }

            @Override
            public void onApAdInterstitialDidPresentLanding(APAdInterstitial interstitial)
            {

            }

            @Override
            public void onApAdInterstitialDidDismissLanding(APAdInterstitial interstitial)
            {

            }

            @Override
            public void onApAdInterstitialClick(APAdInterstitial ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Clicked Interstitial ad");

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAPAdInterstitialDismiss(APAdInterstitial ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Closed interstitial ad");

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }

            }
        });

        // The new object has already replaced any earlier one in adWaterfallObject, so
        // showInterstitialAd always presents the most recent request.
        interstitialAdLoader.adWaterfallObject.load();
    }

    // ---- REWARDED ADVERTS --------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void loadRewardedAd(final AdResponseData.Waterfall waterfallObj)
    {
        // Instantiate the rewarded ad and load it with an ad request.
        rewardedAdLoader.adWaterfallObject = new APAdRewardVideo(
                waterfallObj.config.GetId(), new APAdRewardVideoListener()
        {
            // Uses the same pattern as the interstitial listener: log first, then forward to
            // rewardedAdCallbacks only when it is non-null, passing the loader's adInfoWaterfall.
            @Override
            public void onAPAdRewardVideoLoadSuccess(APAdRewardVideo ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Rewarded ad loaded");

                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                }

            }

            @Override
            public void onAPAdRewardVideoLoadFail(APAdRewardVideo ad, APAdError error)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Rewarded ad failed to load with error: " + error.getMsg());
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, error.getMsg());
                }

            }

            @Override
            public void onAPAdRewardVideoPresentSuccess(APAdRewardVideo ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Rewarded ad shown");
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                    // The show event and the impression event are reported together when
                    // presentation succeeds.
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                }

            }

            @Override
            public void onAPAdRewardVideoPresentFail(APAdRewardVideo ad, APAdError error)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] failed to shown rewarded ad with error: " + error.getMsg());

                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, error.getMsg());
                }
            }

            @Override
            public void onAPAdRewardVideoClick(APAdRewardVideo ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Clicked rewarded ad");
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }
            }

            // The reward is granted when the SDK reports the video played to completion, not when
            // the ad is closed; onAPAdRewardVideoDismiss only reports the close.
            @Override
            public void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Finished playing rewarded video");
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAPAdRewardVideoDismiss(APAdRewardVideo ad)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Closed rewarded ad");
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }
            }
        });

        // The new object replaces any earlier one in adWaterfallObject, so showRewardedAd always
        // uses the latest request.
        rewardedAdLoader.adWaterfallObject.load();
    }

    // ---- BANNERS -----------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void loadBannerAd(final AdResponseData.Waterfall waterfallObj)
    {
        // The size requested from the SDK matches the 320x50 layout built in addBannerToView.
        bannerAdLoader.adWaterfallObject = new APAdBannerView(
                waterfallObj.config.GetId(), APAdBannerSize.APAdBannerSize320x50, new APAdBannerViewListener()
        {
            @Override
            public void onAPAdBannerViewLoadSuccess(APAdBannerView banner)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Banner ad loaded");

                if (bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }
                // Callbacks hear about the load before the view is attached to the activity;
                // addBannerToView then detaches and re-adds the view on every load success.
                addBannerToView();
            }

            @Override
            public void onAPAdBannerViewLoadFail(APAdBannerView banner, APAdError error)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Banner ad failed to load with error: " + error.getMsg());

                if (bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, error.getMsg());
                }
            }

            @Override
            public void onAPAdBannerViewPresentSuccess(APAdBannerView banner)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Banner ad shown");

                if (bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAPAdBannerViewClick(APAdBannerView banner)
            {
                AlmadaLogger.getInstance().log("[APPIC_ADS] Clicked banner ad");

                if (bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                }
            }
        });
        // The refresh interval is set on the view before the first load() request is made.
        bannerAdLoader.adWaterfallObject.setRefreshTimer(10);
        bannerAdLoader.adWaterfallObject.load();
    }

    // ---- INTERSTITIALS -----------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void showInterstitialAd(String placement)
    {
        // Does nothing when no interstitial has been created yet. Otherwise the stored object is
        // presented with the Unity activity, and problems come back through the present-fail
        // listener.
        if (interstitialAdLoader.adWaterfallObject != null)
        {
            interstitialAdLoader.adWaterfallObject.presentWithActivity(this.unityActivity);
        }
    }

    // ---- REWARDED ADVERTS --------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void showRewardedAd(String placement)
    {
        if (rewardedAdLoader.adWaterfallObject != null)
        {
            // The Unity activity is passed as the view container for the rewarded video.
            rewardedAdLoader.adWaterfallObject.presentWithViewContainer(this.unityActivity);
        }
    }

    // ---- BANNERS -----------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void setBannersVisible(boolean isVisible)
    {
        if (bannerAdLoader.adWaterfallObject == null)
        {
            return;
        }
        // INVISIBLE keeps the view attached and keeps its layout space, unlike GONE, so showing it
        // again needs no re-add.
        bannerAdLoader.adWaterfallObject.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if (bannerAdLoader.adWaterfallObject == null)
        {
            return;
        }
        // destroy() is called on the SDK view, but the reference stays in adWaterfallObject until
        // the next loadBannerAd replaces it.
        bannerAdLoader.adWaterfallObject.destroy();
    }
}
