/*
 * Adapts the AppLovin SDK to the plugin's shared ad-network base, so interstitial, rewarded and
 * banner ads load and show through the per-format loader objects inherited from BaseAdNetwork.
 * init must run first: it creates the SDK handle and starts initialization, which reports
 * readiness later through onAdNetworkInitialised. Each load method asks the SDK for an ad by the
 * waterfall's zone id and stores the result in the matching loader's adWaterfallObject, which the
 * show methods later read. SDK listener events are forwarded to that loader's callbacks only when
 * callbacks are set. The banner is a view that attaches itself to the activity when its ad arrives
 * and is torn down when loading fails.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

/**
 * The type arguments match what the loaders hold here: AppLovinAd objects for interstitial and
 * rewarded ads, and an AppLovinAdView for the banner.
 */
public class AppLovinNetwork extends BaseAdNetwork<AppLovinAd, AppLovinAd, AppLovinAdView> {

    /**
     * The SDK handle is null until init runs, and every load method and the interstitial show path
     * dereference it, so init has to come before any of them.
     */
    private AppLovinSdk applovingSdk;

    @Override
    public void init (Activity activity, String appId, String sdkKey) {
        // This runs before the SDK lookup because the lookup reads unityActivity from the base
        // class.
        super.init(activity, appId, sdkKey);

        // Repeated init calls reuse the one handle, but initialize below is still called on every
        // init.
        if (this.applovingSdk == null) {
            this.applovingSdk = AppLovinSdk.getInstance(unityActivity.getApplicationContext());
        }

        // Only sdkKey feeds the SDK configuration. appId goes no further than the base init.
        AppLovinSdkInitializationConfiguration configuration = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("Cybetix")
                .build();

        // Initialization is asynchronous. onAdNetworkInitialised fires only when the SDK calls
        // back, not when init returns.
        applovingSdk.initialize(configuration, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                onAdNetworkInitialised();
                // AppLovin SDK is initialized
                AlmadaLogger.getInstance().log("[APPLOVIN] Initialised SDK: " + configuration.getCountryCode());
            }
        });
    }

    @Override
    protected void addBannerToView(){
        // There is nothing to attach before a banner load has started, or after destroyBanner has
        // cleared the view.
        if(bannerAdLoader.adWaterfallObject == null){
            return;
        }

        // The view is sized from 320 by 50, the standard banner size, passed through
        // sizeToDevicePixels, and is pinned to the bottom centre of the screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                UtilityClass.sizeToDevicePixels(unityActivity, 320),
                UtilityClass.sizeToDevicePixels(unityActivity, 50),
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // Android refuses to add a view that already has a parent. Detaching first lets this
        // method run again for the same view, for example each time a banner ad is received.
        if (bannerAdLoader.adWaterfallObject.getParent() != null && bannerAdLoader.adWaterfallObject.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdLoader.adWaterfallObject.getParent()).removeView(bannerAdLoader.adWaterfallObject);
        }

        // addContentView layers the banner on top of the activity's existing content rather than
        // replacing it.
        unityActivity.addContentView(bannerAdLoader.adWaterfallObject, params);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {

        // On success the ad is kept for showInterstitialAd. On failure adWaterfallObject is left
        // as it was.
        applovingSdk
                .getAdService()
                .loadNextAdForZoneId(waterfall.config.GetId(), new AppLovinAdLoadListener() {
                            @Override
                            public void adReceived(AppLovinAd ad) {
                                AlmadaLogger.getInstance().log("[APPLOVIN] Interstitial ad loaded");

                                // The ad is stored before the loaded callback, so a listener that
                                // shows the ad right away finds it ready.
                                interstitialAdLoader.adWaterfallObject = ad;

                                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                                }
                            }

                            @Override
                            public void failedToReceiveAd(int errorCode) {
                                AlmadaLogger.getInstance().log("[APPLOVIN] Interstitial ad failed to load " + errorCode);

                                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                                    // The error code is wrapped as text, so errorCode 204 becomes
                                    // "Error Code : 204".
                                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, "Error Code : " + String.valueOf(errorCode));
                                }
                            }
                        }
                );
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
        applovingSdk
                .getAdService()
                .loadNextAdForZoneId(waterfall.config.GetId(), new AppLovinAdLoadListener() {
                            @Override
                            public void adReceived(AppLovinAd ad) {
                                // As with interstitials, the ad is stored before the callback
                                // fires, so showRewardedAd can use it immediately.
                                rewardedAdLoader.adWaterfallObject = ad;
                                AlmadaLogger.getInstance().log("[APPLOVIN] Rewarded ad loaded");
                                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                                }
                            }

                            @Override
                            public void failedToReceiveAd(int errorCode) {
                                AlmadaLogger.getInstance().log("[APPLOVIN] Rewarded ad failed to load");
                                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, "Error Code : " + String.valueOf(errorCode));
                                }
                            }
                        }
                );
    }

    @Override
    protected void loadBannerAd (AdResponseData.Waterfall waterfall) {

        // Each load builds a fresh banner view for the zone id and replaces the loader's
        // reference. Every listener is attached before loading starts.
        bannerAdLoader.adWaterfallObject = new AppLovinAdView(applovingSdk, AppLovinAdSize.BANNER, waterfall.config.GetId(), unityActivity.getApplicationContext());
        bannerAdLoader.adWaterfallObject.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Banner ad clicked");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                }
            }
        });

        bannerAdLoader.adWaterfallObject.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Banner ad shown");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                    // Impression data is reported together with the show event, both from the same
                    // display notification.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
            }
        });

        // On success this notifies the callbacks and then attaches the view. On failure it
        // notifies them and then destroyBanner nulls the view.
        bannerAdLoader.adWaterfallObject.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Banner ad loaded");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }
                // This runs after the loaded callback and only once an ad has arrived, so an empty
                // view is never placed on screen.
                addBannerToView();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Banner ad failed to load");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, "Error Code : " + String.valueOf(errorCode));
                }
                // Clearing the view turns later setBannersVisible and addBannerToView calls into
                // no-ops.
                destroyBanner();
            }
        });

        // The listeners are registered before this call, so no load result can arrive without a
        // handler.
        bannerAdLoader.adWaterfallObject.loadNextAd();
    }

    @Override
    protected void showInterstitialAd(String placementId) {

        // With no loaded ad this returns silently, and no callback tells the caller that nothing
        // was shown.
        if(interstitialAdLoader.adWaterfallObject == null){
            return;
        }

        // A new dialog is created for every show. Its listeners must be set before showAndRender
        // so the display and hide events are caught.
        AppLovinInterstitialAdDialog adInterstitialManager = AppLovinInterstitialAd.create(applovingSdk, unityActivity.getApplicationContext());
        adInterstitialManager.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Interstitial ad Shown");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Interstitial ad closed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }
            }
        });

        adInterstitialManager.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] clicked interstitial ad");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }
            }
        });

        // adWaterfallObject is not cleared here, so the loader keeps its reference to the ad after
        // it has been shown.
        adInterstitialManager.showAndRender(interstitialAdLoader.adWaterfallObject);
    }

    @Override
    protected void showRewardedAd(String placementId) {

        // As with interstitials, nothing happens and no callback fires when no rewarded ad is
        // loaded.
        if(rewardedAdLoader.adWaterfallObject == null){
            return;
        }

        // The listeners passed to show are, in order: reward, video playback, display and click.
        // Only a verified reward is forwarded. Over-quota, rejected and failed-validation results
        // and all playback events are ignored.
        AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = new AppLovinIncentivizedInterstitial();
        appLovinIncentivizedInterstitial.show(rewardedAdLoader.adWaterfallObject, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                AlmadaLogger.getInstance().log("[APPLOVIN] RewardUser");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
            }

            @Override
            public void validationRequestFailed(AppLovinAd ad, int responseCode) {

            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

            }
        }, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                // Show and impression are reported together when the ad is displayed, in the same
                // way as for interstitials.
                AlmadaLogger.getInstance().log("[APPLOVIN] Rv ad shown");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                // Close is reported independently of the reward, so a user who closes early gets
                // onRewardedAdDidClose with no onRewardUser.
                AlmadaLogger.getInstance().log("[APPLOVIN] Rv ad closed");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }
            }
        }, new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                AlmadaLogger.getInstance().log("[APPLOVIN] Rv ad clicked");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }
            }
        });
    }

    @Override
    public void setBannersVisible (boolean bannersVisibility) {
        if (bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        // INVISIBLE hides the banner but keeps its layout space, and the view stays attached and
        // loaded. Calling this before a banner exists does nothing.
        bannerAdLoader.adWaterfallObject.setVisibility(bannersVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner() {
        if (bannerAdLoader.adWaterfallObject == null) {
            return;
        }
        // The load listener is removed before destroy, so a late load result no longer reaches
        // addBannerToView or the banner callbacks.
        bannerAdLoader.adWaterfallObject.setAdLoadListener(null);
        bannerAdLoader.adWaterfallObject.destroy();
        // Nulling the reference is what the null guards in the other banner methods check, and it
        // makes a second destroyBanner call harmless.
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    public String getSDKVersion() {
        // Reports the version constant of the AppLovin SDK linked into the build.
        return AppLovinSdk.VERSION;
    }
}
