/*
 * Connects the Pangle ad SDK to the plugin's shared ad network base for interstitial, rewarded and
 * 320x50 banner ads. Once init has started the SDK, each load method asks Pangle for the ad unit
 * id taken from a waterfall entry. On success, the ad is stored in the matching loader's
 * adWaterfallObject, which the show, visibility and banner-placement methods later read. Most SDK
 * events are logged and then forwarded, with the loader's adInfoWaterfall, to that loader's
 * callbacks when they are set. Listeners for full-screen ads are attached only at show time, while
 * the banner's listener is attached as soon as the banner loads.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

/**
 * The three type parameters bind the Pangle interstitial, rewarded and banner ad types, so each
 * loader's adWaterfallObject holds the matching Pangle ad object.
 */
public class PangleNetwork extends BaseAdNetwork<PAGInterstitialAd, PAGRewardedAd, PAGBannerAd> {
    @Override
    public void init(Activity unityActivity, String appId, String appKey) {
        // The base init runs before the config is built.
        super.init(unityActivity, appId, appKey);

        // Consent is read from userConsented at this moment, so consent given before init is built
        // into the config. Later changes go through setUserConsent instead.
        PAGConfig config = PangleNetwork.buildNewConfig(unityActivity.getApplicationContext(), appKey, appId, userConsented);

        // The result of starting the SDK arrives through this callback rather than a return value,
        // so the network is reported ready or failed only when one of these two methods runs.
        PAGSdk.init(unityActivity.getApplicationContext(), config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                onAdNetworkInitialised();
                AlmadaLogger.getInstance().log("[PANGLE] Initialised SDK");
            }

            @Override
            public void fail(int code, String msg) {
                // Only msg is passed on and logged; the numeric code is dropped.
                onAdNetworkFailedToInitialise(msg);
                AlmadaLogger.getInstance().log("[PANGLE] Initialisation failed: " + msg);
            }
        });
    }

    @Override
    public void setUserConsent(boolean consent, String iabString) {
        super.setUserConsent(consent, iabString);
        // Writes consent straight to the SDK's global setting, so a change made after init takes
        // effect without rebuilding the config; true maps to 1 and false to 0.
        PAGConfig.setGDPRConsent(consent ? 1 : 0);
    }

    /**
     * Builds the SDK config from the app id and the consent flag, with SDK debug logging turned
     * off; consent true becomes 1 and false becomes 0.
     */
    private static PAGConfig buildNewConfig(Context appContext, String appKey, String appId, boolean consent) {
        AlmadaLogger.getInstance().log("[PANGLE] appID: " + appId);

        return new PAGConfig.Builder()
                .appId(appId)
                .debugLog(false)
                .setGDPRConsent(consent ? 1 : 0)
                .build();
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        // Returns quietly when no banner is held, for example before the first load succeeds or
        // after destroyBanner has run.
        if(bannerAdLoader.adWaterfallObject == null) return;

        // INVISIBLE keeps the view attached and its 320x50 slot laid out, so showing the banner
        // again needs no reload and no re-add.
        bannerAdLoader.adWaterfallObject.getBannerView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if(bannerAdLoader.adWaterfallObject == null) return;

        // The listener is cleared before destroy so no further banner events reach the callbacks.
        // Nulling the field makes the later visibility and add calls return early. The view is
        // taken out of its parent, so it leaves the screen.
        View bannerView = bannerAdLoader.adWaterfallObject.getBannerView();
        if(bannerView.getParent() instanceof ViewGroup) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        bannerAdLoader.adWaterfallObject.setAdInteractionListener(null);
        bannerAdLoader.adWaterfallObject.destroy();
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    protected void addBannerToView()
    {
        if(bannerAdLoader.adWaterfallObject == null) return;

        View bannerView = bannerAdLoader.adWaterfallObject.getBannerView();

        // A View can have only one parent, and addContentView throws if the view already has one,
        // so a banner that was added before is detached first.
        if(bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }

        // The frame is 320 by 50, converted by UtilityClass.sizeToDevicePixels, which matches the
        // size requested in loadBannerAd; it is pinned to the bottom centre of the activity's
        // content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        unityActivity.addContentView(bannerView, params);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall)
    {
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        // The ad unit id comes from the waterfall entry's config. Results arrive later in this
        // listener, which reports through interstitialAdLoader rather than through the waterfall
        // passed in.
        PAGInterstitialAd.loadAd(waterfall.config.GetId(), request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AlmadaLogger.getInstance().log("[PANGLE] Interstitial ad failed to load " + message + " code: " + code);

                // A failed load leaves any earlier adWaterfallObject in place; only the callbacks
                // are told of the failure.
                if (interstitialAdLoader.interstitialAdCallbacks != null)
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, message);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd interstitialAd) {
                // The ad is stored before the loaded callback fires, so a show requested from
                // inside that callback finds it.
                interstitialAdLoader.adWaterfallObject = interstitialAd;

                AlmadaLogger.getInstance().log("[PANGLE] Interstitial ad loaded");

                if (interstitialAdLoader.interstitialAdCallbacks != null)
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
            }
        });
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall)
    {
        PAGRewardedRequest request = new PAGRewardedRequest();
        // Follows the same flow as interstitial loading, with results going to rewardedAdLoader's
        // callbacks.
        PAGRewardedAd.loadAd(waterfall.config.GetId(), request, new PAGRewardedAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                // Unlike the interstitial path, the error code is neither logged nor forwarded.
                AlmadaLogger.getInstance().log("[PANGLE] Rewarded ad failed to load " + message);

                if (rewardedAdLoader.rewardedAdCallbacks != null)
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, message);
            }

            @Override
            public void onAdLoaded(PAGRewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[PANGLE] Rewarded ad loaded");

                // Set before onRewardedAdLoaded runs, so a show triggered from that callback finds
                // the ad.
                rewardedAdLoader.adWaterfallObject = rewardedAd;

                if (rewardedAdLoader.rewardedAdCallbacks != null)
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
            }
        });
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall)
    {
        // The requested size matches the 320x50 frame that addBannerToView builds.
        PAGBannerRequest request = new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50);

        PAGBannerAd.loadAd(waterfall.config.GetId(), request, new PAGBannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AlmadaLogger.getInstance().log("[PANGLE] Banner ad failed to load " + message + " code: " + code);

                if (bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, message);

                // A failed reload also takes down any banner still held, so no old banner stays on
                // screen after a failure.
                destroyBanner();
            }

            @Override
            public void onAdLoaded(PAGBannerAd bannerAd) {

                // A banner still held from an earlier load is destroyed and taken off the screen
                // before the new one takes its place.
                destroyBanner();
                bannerAdLoader.adWaterfallObject = bannerAd;
                AlmadaLogger.getInstance().log("[PANGLE] Banner ad loaded");

                // Callbacks hear of the load before the interaction listener is set and before the
                // view is added, so the shown event can only come after this call.
                if (bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);

                // Shown and clicked events are forwarded to the callbacks; dismissal is ignored.
                bannerAdLoader.adWaterfallObject.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        AlmadaLogger.getInstance().log("[PANGLE] Banner ad shown");

                        if(bannerAdLoader.bannerAdCallbacks != null) {
                            bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                            // Impression data is reported at the same moment as the show, straight
                            // after the show callback.
                            bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        AlmadaLogger.getInstance().log("[PANGLE] Banner ad clicked");

                        if(bannerAdLoader.bannerAdCallbacks != null)
                            bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                    }

                    @Override
                    public void onAdDismissed() {
                    }
                });
                // Adding the view is the last step, so the listener is already attached when the
                // banner first appears on screen.
                addBannerToView();
            }
        });
    }

    @Override
    protected void showInterstitialAd(String placementId)
    {
        // Without a loaded ad, this call does nothing and no callback fires.
        if (interstitialAdLoader.adWaterfallObject != null) {
            // The listener is attached just before show, so its events report the loader's
            // adInfoWaterfall as it stands at show time.
            interstitialAdLoader.adWaterfallObject.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    AlmadaLogger.getInstance().log("[PANGLE] Interstitial ad Shown");

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                        // The SDK's show event also serves as the impression event, so both
                        // callbacks fire together.
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                }

                @Override
                public void onAdClicked() {
                    AlmadaLogger.getInstance().log("[PANGLE] clicked interstitial ad");

                    if (interstitialAdLoader.interstitialAdCallbacks != null)
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }

                @Override
                public void onAdDismissed() {
                    AlmadaLogger.getInstance().log("[PANGLE] Interstitial ad closed");

                    if (interstitialAdLoader.interstitialAdCallbacks != null)
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }
            });

            // The ad is shown on the Unity activity held by the base network.
            interstitialAdLoader.adWaterfallObject.show(unityActivity);
        }
    }

    @Override
    protected void showRewardedAd(String placementId)
    {
        if(rewardedAdLoader.adWaterfallObject != null)
        {
            // A fresh listener is attached on every show, replacing any earlier one, and routes
            // events to rewardedAdLoader's callbacks.
            rewardedAdLoader.adWaterfallObject.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    AlmadaLogger.getInstance().log("[PANGLE] Rv ad shown");

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                        // Show and impression are both reported from the single SDK show event.
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                    }
                }

                @Override
                public void onAdClicked() {
                    AlmadaLogger.getInstance().log("[PANGLE] Rv ad clicked");

                    if (rewardedAdLoader.rewardedAdCallbacks != null)
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }

                @Override
                public void onAdDismissed() {
                    AlmadaLogger.getInstance().log("[PANGLE] Rv ad closed");

                    if (rewardedAdLoader.rewardedAdCallbacks != null)
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }

                @Override
                public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                    // The reward callback is tied to this event alone, not to dismissal.
                    AlmadaLogger.getInstance().log("[PANGLE] RewardUser");

                    if (rewardedAdLoader.rewardedAdCallbacks != null)
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                }

                @Override
                public void onUserEarnedRewardFail(int code, String message) {
                    // A failed reward is only logged; the rewarded callbacks receive nothing for
                    // it.
                    AlmadaLogger.getInstance().log("[PANGLE] RewardUser Failed");
                }
            });

            rewardedAdLoader.adWaterfallObject.show(unityActivity);
        }
    }

    @Override
    public String getSDKVersion()
    {
        // Reports the version string that the linked Pangle SDK gives for itself.
        return PAGSdk.getSDKVersion();
    }
}
