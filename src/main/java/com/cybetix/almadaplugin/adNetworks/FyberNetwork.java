/*
 * Adapts the Fyber Marketplace (Inneractive) SDK to the plugin's BaseAdNetwork contract for
 * interstitial, rewarded and banner ads. init starts the SDK and, once the SDK reports success,
 * applies the stored GDPR consent before signalling readiness. Each load method creates a new ad
 * spot, attaches a unit controller with event listeners, stores the spot in the matching loader's
 * adWaterfallObject and requests an ad using the waterfall item's config id. SDK events are logged
 * and passed on to that loader's callbacks, together with its adInfoWaterfall, whenever callbacks
 * are set. The show methods use the most recently created controllers, and each successful banner
 * load places a new bottom-centred container on the activity's content view.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerAdapter;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerAdapter;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

/**
 * All three type arguments are InneractiveAdSpot because each ad format keeps its requested spot
 * in the loader's adWaterfallObject. The controllers needed later for showing ads are kept in the
 * fields below.
 */
public class FyberNetwork extends BaseAdNetwork<InneractiveAdSpot, InneractiveAdSpot, InneractiveAdSpot>
{
    /**
     * Replaced on every interstitial load, so showInterstitialAd always shows through the
     * controller of the latest request; it stays null until the first load.
     */
    private InneractiveFullscreenUnitController m_interstitialUnitController;
    private InneractiveFullscreenVideoContentController m_interstitialVideoContentController;

    /**
     * Replaced on every rewarded load, like the interstitial controller, and read by
     * showRewardedAd.
     */
    private InneractiveFullscreenUnitController m_rewardedUnitController;
    private InneractiveFullscreenVideoContentController m_rewardedVideoContentController;

    /**
     * Created for each banner load and bound to m_adViewGroup when the banner is added.
     * setBannersVisible and destroyBanner do nothing while it is null.
     */
    private InneractiveAdViewUnitController m_bannerAdUnitController;
    /**
     * Container of the banner now on screen. Each successful banner load replaces it with a new
     * RelativeLayout after detaching the previous one from its parent.
     */
    private ViewGroup m_adViewGroup;

    @Override
    public void init(Activity activity, String id, String key)
    {
        // The base init runs before the SDK is started. The SDK then receives the application
        // context of unityActivity, not the activity itself.
        super.init(activity, id, key);

        // Readiness is reported only from the listener below, not when initialize returns.
        InneractiveAdManager.initialize(unityActivity.getApplicationContext(), id, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {
                AlmadaLogger.getInstance().log("[FYBER] Init status: " + fyberInitStatus);

                // Only SUCCESSFULLY counts as ready. Every other status is passed as its string to
                // onAdNetworkFailedToInitialise.
                if (fyberInitStatus == FyberInitStatus.SUCCESSFULLY) {
                    // Consent stored before the network counted as initialised is applied here, so
                    // an early choice is not lost. A null consent string is skipped, while the
                    // boolean consent flag is always set.
                    if(consentString != null)
                    {
                        InneractiveAdManager.setGdprConsentString(consentString);
                    }

                    InneractiveAdManager.setGdprConsent(userConsented);

                    // Called last so that consent is already set on the SDK when the rest of the
                    // plugin sees the network as ready.
                    onAdNetworkInitialised();
                } else {
                    onAdNetworkFailedToInitialise(fyberInitStatus.toString());
                }
            }
        });
    }

    @Override
    public void setUserConsent(boolean consent, String consentString)
    {
        // After the base call, the SDK is updated only when isInitialised() is true. Otherwise the
        // success branch of the init listener pushes userConsented and consentString later.
        super.setUserConsent(consent, consentString);

        if(isInitialised())
        {
            InneractiveAdManager.setGdprConsent(userConsented);

            // Checks the field this.consentString, not the parameter of the same name. A null
            // stored string means the SDK's consent string setter is not called at all.
            if(this.consentString != null)
            {
                InneractiveAdManager.setGdprConsentString(this.consentString);
            }
        }
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfallItem)
    {
        // A new spot and new controllers are made for every request, so an earlier interstitial
        // that was loaded but not shown is replaced by this one.
        interstitialAdLoader.adWaterfallObject = InneractiveAdSpotManager.get().createSpot();
        m_interstitialUnitController = new InneractiveFullscreenUnitController();
        m_interstitialVideoContentController = new InneractiveFullscreenVideoContentController();

        // Display events arrive on the unit controller, while load results arrive on the spot's
        // request listener set further down.
        m_interstitialUnitController.setEventsListener(new InneractiveFullscreenAdEventsListenerAdapter() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Interstitial ad impression data loaded");

                // An impression is reported as both the show event and the impression-data event,
                // in that order. Nothing is forwarded when no callbacks are registered.
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Clicked Interstitial ad");

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                AlmadaLogger.getInstance().log("[FYBER] Interstitial ad failed to show with error: " + adDisplayError);

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    // The SDK's display error message is passed on as the reason the ad failed to
                    // show.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, adDisplayError.getMessage());
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Closed Interstitial ad");

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }
            }

        });

        // Wiring order: the content controller goes into the unit controller, the unit controller
        // goes into the spot, then the request listener is set, and only then is the ad requested.
        m_interstitialUnitController.addContentController(m_interstitialVideoContentController);

        interstitialAdLoader.adWaterfallObject.addUnitController(m_interstitialUnitController);
        interstitialAdLoader.adWaterfallObject.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Interstitial ad loaded");

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                AlmadaLogger.getInstance().log("[FYBER] Interstitial ad failed to load with error : " + inneractiveErrorCode.toString());

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    // The error code's toString() is the reason passed on to the callback.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, inneractiveErrorCode.toString());
                }
            }
        });

        // The ad is requested with the id from the waterfall item's config. The outcome comes back
        // through the request listener set just above.
        interstitialAdLoader.adWaterfallObject.requestAd(new InneractiveAdRequest(waterfallItem.config.GetId()));
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfallItem)
    {
        // Built the same way as the interstitial path, with one extra listener for the reward.
        rewardedAdLoader.adWaterfallObject = InneractiveAdSpotManager.get().createSpot();
        m_rewardedUnitController = new InneractiveFullscreenUnitController();
        m_rewardedVideoContentController = new InneractiveFullscreenVideoContentController();

        m_rewardedUnitController.setEventsListener(new InneractiveFullscreenAdEventsListenerAdapter() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad impression data loaded");

                // As for interstitials, one impression event triggers the did-show callback first
                // and then the impression-data callback.
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad clicked");

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad failed to show with error: " + adDisplayError);

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, adDisplayError.getMessage());
                }
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad closed");

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }
            }
        });

        // The reward event is separate from dismissal, so onRewardUser and onRewardedAdDidClose
        // are two distinct callbacks. Their order depends on when the SDK fires each event.
        m_rewardedUnitController.setRewardedListener(new InneractiveFullScreenAdRewardedListener() {
            @Override
            public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Reward user");

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                }
            }
        });

        m_rewardedUnitController.addContentController(m_rewardedVideoContentController);
        rewardedAdLoader.adWaterfallObject.addUnitController(m_rewardedUnitController);
        rewardedAdLoader.adWaterfallObject.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad loaded");

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                AlmadaLogger.getInstance().log("[FYBER] Rewarded ad failed to load with error : " + inneractiveErrorCode);

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    // Mirrors the interstitial failure path: the error code's string form is the
                    // reason given.
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, inneractiveErrorCode.toString());
                }
            }
        });

        rewardedAdLoader.adWaterfallObject.requestAd(new InneractiveAdRequest(waterfallItem.config.GetId()));
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfallItem)
    {
        bannerAdLoader.adWaterfallObject = InneractiveAdSpotManager.get().createSpot();
        // Banners use an ad-view unit controller with no content controller. The view it draws
        // into is supplied later, in addBannerToView.
        m_bannerAdUnitController = new InneractiveAdViewUnitController();

        bannerAdLoader.adWaterfallObject.addUnitController(m_bannerAdUnitController);
        InneractiveAdRequest request = new InneractiveAdRequest(waterfallItem.config.GetId());

        // Only clicks are passed on from banner events. The show and impression callbacks for
        // banners come from addBannerToView instead.
        m_bannerAdUnitController.setEventsListener(new InneractiveAdViewEventsListenerAdapter() {
            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Clicked banner ad");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                }
            }
        });

        final InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                AlmadaLogger.getInstance().log("[FYBER] Banner ad loaded successfully");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }

                // After a successful load the banner is placed on screen at once, so the callbacks
                // run in this order: loaded, then did-show, then impression data.
                addBannerToView();
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                AlmadaLogger.getInstance().log("[FYBER] Banner ad failed to load : " + inneractiveErrorCode);

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, inneractiveErrorCode.toString());
                }
            }
        };

        // The listener is set before requestAd, so the result of the request has somewhere to go.
        bannerAdLoader.adWaterfallObject.setRequestListener(requestListener);
        bannerAdLoader.adWaterfallObject.requestAd(request);
    }

    @Override
    protected void showInterstitialAd(String placementId)
    {
        // Does nothing when no interstitial load has been started yet.
        if (m_interstitialUnitController != null) {
            m_interstitialUnitController.show(unityActivity);
        }
    }

    @Override
    protected void showRewardedAd(String placementId)
    {
        // Does nothing when no rewarded load has been started yet.
        if (m_rewardedUnitController != null) {
            m_rewardedUnitController.show(unityActivity);
        }
    }

    @Override
    protected void addBannerToView()
    {
        // A new container is created for every successful banner load. Any earlier container is
        // taken out of the activity's content view first.
        if (m_adViewGroup != null && m_adViewGroup.getParent() != null && m_adViewGroup.getParent() instanceof ViewGroup)
        {
            ((ViewGroup)m_adViewGroup.getParent()).removeView(m_adViewGroup);
        }
        // The container is built with the application context, not with the activity.
        m_adViewGroup = new RelativeLayout(unityActivity.getApplicationContext());

        // Binding hands the new container to the SDK controller, which renders the banner inside
        // it.
        m_bannerAdUnitController.bindView(m_adViewGroup);

        // Width and height of the banner in pixels.
        int width = UtilityClass.sizeToDevicePixels(unityActivity, 320);
        int height = UtilityClass.sizeToDevicePixels(unityActivity, 50);
        // FrameLayout params with bottom and horizontal-centre gravity pin the banner, sized from
        // 320 by 50 units, to the bottom middle of the content view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // Set the layout params and add to the view.
        unityActivity.addContentView(m_adViewGroup.getRootView(), layoutParams);

        // These run on every successful banner load, because each load ends by calling this
        // method.
        if(bannerAdLoader.bannerAdCallbacks != null)
        {
            bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
            bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
        }
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        if (m_bannerAdUnitController == null || m_adViewGroup == null) {
            return;
        }

        // INVISIBLE hides the banner but keeps its space in the layout. The same container comes
        // back when made visible again.
        m_adViewGroup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if (m_bannerAdUnitController != null) {
            // Unbinds the controller from the container created by the latest addBannerToView
            // call.
            m_bannerAdUnitController.unbindView(m_adViewGroup);
        }
    }

    @Override
    public String getSDKVersion()
    {
        // Returns the version string reported by the SDK itself.
        return InneractiveAdManager.getVersion();
    }
}
