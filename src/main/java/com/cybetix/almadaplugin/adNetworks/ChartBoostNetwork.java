/*
 * Adapts the Chartboost SDK to the plugin's shared ad-network base for interstitial, rewarded and
 * banner ads. Load requests arrive as waterfall entries: a "bid" entry creates an ad object in the
 * loader's bidding slot and caches it with the bid markup, and any other type fills the waterfall
 * slot and caches without markup. Every SDK ad object is created with this class as its listener,
 * so load, show, click, impression, dismiss and reward events all come back here. Each event is
 * sorted by the ad's class name, matched by equality against that loader's two slots, and
 * forwarded to the loader's callbacks with the matching slot's ad info. Consent is sent to the SDK
 * at start and again on later changes once initialised, and banners are attached to the Unity
 * activity's content view as soon as they load.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.LoggingLevel;
import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.GDPR;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class ChartBoostNetwork extends BaseAdNetwork<Interstitial, Rewarded, Banner> implements InterstitialCallback, RewardedCallback, BannerCallback
{
    /**
     * Inits the Chartboost SDK with the specified appId and appKey params given by almada.
     *
     * @param activity The unity activity context for the application
     * @param appId    The appId given by almada
     * @param appKey   The appKey given by almada
     */
    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // The base init runs before the SDK setup below, which reads the inherited unityActivity
        // and userConsented fields.
        super.init(activity, appId, appKey);

        AlmadaLogger.getInstance().log("[CB] Start with appId: " + appId);

        // Consent is mapped to a GDPR level: true gives BEHAVIORAL and false gives NON_BEHAVIORAL.
        // It is added before startWithAppId, so the SDK already has it when it starts.
        GDPR gdpr = new GDPR(userConsented ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
        Chartboost.addDataUseConsent(unityActivity, gdpr);

        // Full SDK logging is switched on unconditionally, alongside the plugin's own "[CB]" log
        // lines.
        Chartboost.setLoggingLevel(LoggingLevel.ALL);
        // Start is asynchronous and takes the application context rather than the activity. Its
        // callback reports one outcome to the base class: either a failure carrying the error code
        // as text, or success.
        Chartboost.startWithAppId(unityActivity.getApplicationContext(), appId, appKey, new StartCallback() {
            @Override
            public void onStartCompleted(StartError startError) {
                // A non-null StartError means the start failed; the early return keeps
                // onAdNetworkInitialised from firing as well.
                if (startError != null) {
                    AlmadaLogger.getInstance().log("[CB] Failed to initialise: " + startError.getCode());
                    onAdNetworkFailedToInitialise(startError.getCode().toString());
                    return;
                }
                AlmadaLogger.getInstance().log("[CB] Initialised");
                onAdNetworkInitialised();
            }
        });
    }

    @Override
    public String getBidderToken(String placementId)
    {
        // The same SDK token is returned whatever placementId is asked for.
        AlmadaLogger.getInstance().log("[CB] Bidding token: " + Chartboost.getBidderToken());

        // The token is fetched again for the return value instead of reusing the logged call's
        // result.
        return Chartboost.getBidderToken();
    }

    @Override
    public void setUserConsent(boolean userConsented, String consentSentence) {

        super.setUserConsent(userConsented, consentSentence);

        // Before initialisation nothing is sent to the SDK, because init builds its own GDPR
        // object from the userConsented field when it runs.
        if(isInitialised()) {

            GDPR gdpr = new GDPR(userConsented ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
            Chartboost.addDataUseConsent(unityActivity, gdpr);
        }
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        // With neither banner slot filled there is nothing to toggle. When both are filled, both
        // are updated. INVISIBLE keeps the banner's space in the layout, unlike GONE.
        if((bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null)) return;

        if(bannerAdLoader.adWaterfallObject != null) bannerAdLoader.adWaterfallObject.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
        if(bannerAdLoader.adBiddingObject != null) bannerAdLoader.adBiddingObject.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void destroyBanner(){

        if(bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null) return;

        // Each filled slot is detached and then set to null. Null slots no longer match incoming
        // events, so later SDK events for these banners produce no plugin callbacks.
        if(bannerAdLoader.adWaterfallObject != null)
        {
            bannerAdLoader.adWaterfallObject.detach();
            bannerAdLoader.adWaterfallObject = null;
        }
        if(bannerAdLoader.adBiddingObject != null)
        {
            bannerAdLoader.adBiddingObject.detach();
            bannerAdLoader.adBiddingObject = null;
        }
    }

    //region Chartboost callbacks
    @Override
    public void onAdClicked(ClickEvent clickEvent, @org.jetbrains.annotations.Nullable ClickError clickError) {

        // Routing shared by every event handler below: the ad's class name picks the loader.
        // Equality with the waterfall slot, then the bidding slot, picks which ad info is
        // reported. An ad that matches neither slot, or a slot without ad info, produces no
        // callback.
        AlmadaLogger.getInstance().log("[CB] " + clickEvent.getAd().getClass().getName() + " ad clicked");

        if(isInterstitialAd(clickEvent.getAd()))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                // For example, if the waterfall slot holds ad A and the bidding slot holds ad B, a
                // click on B fails this first test and reports adInfoBidding.
                if(clickEvent.getAd().equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                } else if(clickEvent.getAd().equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                }
            }
        } else if(isRewardedAd(clickEvent.getAd()))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(clickEvent.getAd().equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                } else if(clickEvent.getAd().equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                }
            }
        } else if(isBannerAd(clickEvent.getAd()))
        {
            if(bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null) {

                // For banners, the slots and their ad info are null-checked before the event's ad
                // is compared with them.
                if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adInfoWaterfall != null && clickEvent.getAd().equals(bannerAdLoader.adWaterfallObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                } else if(bannerAdLoader.adBiddingObject != null && bannerAdLoader.adInfoBidding != null && clickEvent.getAd().equals(bannerAdLoader.adBiddingObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                }
            }
        }
    }

    @Override
    public void onAdLoaded(CacheEvent cacheEvent, @org.jetbrains.annotations.Nullable CacheError cacheError) {

        // A CacheError means caching failed. It is reported as a load failure, and the return
        // skips the success path.
        if(cacheError != null)
        {
            AlmadaLogger.getInstance().log("[CB] " + cacheEvent.getAd().getClass().getName() + " ad failed to load with error: " + cacheError.getCode());
            HandleAdFailedToLoadCallbacks(cacheEvent.getAd());
            return;
        }

        AlmadaLogger.getInstance().log("[CB] ad loaded: " + cacheEvent.getAd().getClass().getName());
        // A successful cache goes through HandleAdLoadedCallbacks, which uses the same slot
        // matching as the failure path.
        HandleAdLoadedCallbacks(cacheEvent.getAd());
    }

    @Override
    public void onAdRequestedToShow(ShowEvent showEvent) {
        // This is only logged; no plugin callback is raised until onAdShown.
        AlmadaLogger.getInstance().log("[CB] ad requested to show " +showEvent.getAd().getClass().getName());
    }

    @Override
    public void onAdShown(ShowEvent showEvent, @org.jetbrains.annotations.Nullable ShowError showError) {
        AlmadaLogger.getInstance().log("[CB] " + showEvent.getAd().getClass().getName() + " ad shown");

        // A non-null showError means the show failed. It goes to the failed-to-show handlers
        // instead of the did-show ones.
        if(isInterstitialAd(showEvent.getAd()))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                // The SDK's own error is not passed on. Every failed show reports the shared
                // AD_FAILED_TO_SHOW_ERROR value together with the matched slot's ad info.
                if(showEvent.getAd().equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    if(showError != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, AD_FAILED_TO_SHOW_ERROR);
                    else interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                } else if(showEvent.getAd().equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    if(showError != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, AD_FAILED_TO_SHOW_ERROR);
                    else interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                }
            }
        } else if(isRewardedAd(showEvent.getAd()))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(showEvent.getAd().equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    if(showError != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, AD_FAILED_TO_SHOW_ERROR);
                    else rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);

                } else if(showEvent.getAd().equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    if(showError != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, AD_FAILED_TO_SHOW_ERROR);
                    else rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                }
            }
        }else if(isBannerAd(showEvent.getAd()))
        {
            if(bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null) {

                if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adInfoWaterfall != null && showEvent.getAd().equals(bannerAdLoader.adWaterfallObject))
                {
                    if(showError != null) bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoWaterfall, AD_FAILED_TO_SHOW_ERROR);
                    else bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);

                } else if(bannerAdLoader.adBiddingObject  != null && bannerAdLoader.adInfoBidding != null && showEvent.getAd().equals(bannerAdLoader.adBiddingObject))
                {
                    if(showError != null) bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, AD_FAILED_TO_SHOW_ERROR);
                    else bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                }
            }
        }
    }

    @Override
    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

        // Each impression is forwarded as an ImpressionDataLoaded callback with the matching
        // slot's ad info.
        AlmadaLogger.getInstance().log("[CB] " + impressionEvent.getAd().getClass().getName() + " ad Impression recorded");

        if(isInterstitialAd(impressionEvent.getAd()))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                if(impressionEvent.getAd().equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                } else if(impressionEvent.getAd().equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                }
            }
        } else if(isRewardedAd(impressionEvent.getAd()))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(impressionEvent.getAd().equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                } else if(impressionEvent.getAd().equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                }
            }
        }else if(isBannerAd(impressionEvent.getAd()))
        {
            if(bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks  != null) {

                if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adInfoWaterfall != null && impressionEvent.getAd().equals(bannerAdLoader.adWaterfallObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);

                } else if(bannerAdLoader.adBiddingObject  != null && bannerAdLoader.adInfoBidding != null && impressionEvent.getAd().equals(bannerAdLoader.adBiddingObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                }
            }
        }
    }

    @Override
    public void onAdDismiss(DismissEvent dismissEvent) {

        // Dismissals reach callbacks only for interstitial and rewarded ads; a banner dismiss
        // event is just logged.
        AlmadaLogger.getInstance().log("[CB] " + dismissEvent.getAd().getClass().getName() + " ad closed");

        if(isInterstitialAd(dismissEvent.getAd()))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                if(dismissEvent.getAd().equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                } else if(dismissEvent.getAd().equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                }
            }
        } else if(isRewardedAd(dismissEvent.getAd()))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adInfoWaterfall != null && dismissEvent.getAd().equals(rewardedAdLoader.adWaterfallObject))
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);

                } else if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding != null && dismissEvent.getAd().equals(rewardedAdLoader.adBiddingObject))
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                }
            }
        }
    }

    @Override
    public void onAdExpired(ExpirationEvent expirationEvent) {

    }

    @Override
    public void onRewardEarned(RewardEvent rewardEvent) {

        // Only rewarded ads can grant a reward. An event for any other ad type is ignored without
        // logging.
        if(isRewardedAd(rewardEvent.getAd()))
        {
            AlmadaLogger.getInstance().log("[CB] " +  rewardEvent.getAd().getClass().getName() + " Reward user");
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(rewardEvent.getAd().equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);

                } else if(rewardEvent.getAd().equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
                }
            }
        }
    }

    /**
     * Called from onAdLoaded after a successful cache. Interstitial and rewarded ads only notify
     * their callbacks and then wait for a show request. Banners are also attached to the view and
     * shown at once.
     */
    private void HandleAdLoadedCallbacks(Ad ad)
    {
        if(ad == null) return;

        if(isInterstitialAd(ad))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                if(ad.equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                } else if(ad.equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                }
            }
        } else if(isRewardedAd(ad))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(ad.equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);

                } else if(ad.equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                }
            }
        } else if(isBannerAd(ad))
        {
            if(bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null) {

                // The banner cache finished, but both banner slots were cleared before this
                // callback arrived, so HandleAdFailedToLoadCallbacks finds no slot to report and
                // nothing is added to the view.
                if ((bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null))
                {
                    HandleAdFailedToLoadCallbacks(ad);
                    return;
                }

                // The loaded callback fires before the banner is attached and shown, so the plugin
                // hears about the load before the banner appears.
                if (bannerAdLoader.adWaterfallObject != null && ad.equals(bannerAdLoader.adWaterfallObject) && bannerAdLoader.adInfoWaterfall != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);

                    // The loaded callback can lead to destroyBanner, which clears the slot.
                    if (bannerAdLoader.adWaterfallObject == null) return;
                    // addBannerToView picks its view by currentAdIsBidding, not by which slot
                    // matched here.
                    addBannerToView();
                    bannerAdLoader.adWaterfallObject.show();

                } else if (bannerAdLoader.adBiddingObject  != null && ad.equals(bannerAdLoader.adBiddingObject) && bannerAdLoader.adInfoBidding != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);

                    if (bannerAdLoader.adBiddingObject == null) return;
                    addBannerToView();
                    bannerAdLoader.adBiddingObject.show();
                }
            }
        }
    }

    /**
     * Called from onAdLoaded on a cache error, and from HandleAdLoadedCallbacks when both banner
     * slots are empty. The ad's toString text is sent as the error message, and false is passed
     * for every ad type. The final branch has no banner check, so any ad that is neither
     * interstitial nor rewarded is matched against the banner slots.
     */
    private void HandleAdFailedToLoadCallbacks(Ad ad)
    {
        if(ad == null) return;

        if(isInterstitialAd(ad))
        {
            if(interstitialAdLoader != null && interstitialAdLoader.interstitialAdCallbacks != null) {

                if (ad.equals(interstitialAdLoader.adWaterfallObject) && interstitialAdLoader.adInfoWaterfall != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, ad.toString());

                } else if (ad.equals(interstitialAdLoader.adBiddingObject) && interstitialAdLoader.adInfoBidding != null)
                {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, ad.toString());
                }
            }
        } else if(isRewardedAd(ad))
        {
            if(rewardedAdLoader != null && rewardedAdLoader.rewardedAdCallbacks != null) {

                if(ad.equals(rewardedAdLoader.adWaterfallObject) && rewardedAdLoader.adInfoWaterfall != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, ad.toString());
                } else if(ad.equals(rewardedAdLoader.adBiddingObject) && rewardedAdLoader.adInfoBidding != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, ad.toString());
                }
            }
        } else
        {
            if (bannerAdLoader != null && bannerAdLoader.bannerAdCallbacks != null)
            {

                if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adInfoWaterfall != null && ad.equals(bannerAdLoader.adWaterfallObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, ad.toString());

                } else if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adInfoBidding != null && ad.equals(bannerAdLoader.adBiddingObject))
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, ad.toString());
                }
            }
        }
    }
    //endregion

    @Override
    protected void addBannerToView() {

        // The banner wraps its own content and is centred along the bottom edge of the activity's
        // content area.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER | Gravity.BOTTOM);

        if(bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null) return;

        // currentAdIsBidding is read from the loader and chooses between the bidding and waterfall
        // slots; it is not worked out here.
        final View bannerView = bannerAdLoader.currentAdIsBidding ? bannerAdLoader.adBiddingObject : bannerAdLoader.adWaterfallObject;

        // An Android View can have only one parent, and addContentView throws if the view is still
        // attached. A banner left in place by an earlier load is therefore removed from its old
        // parent first.
        if(bannerView.getParent() != null && (bannerView.getParent()) instanceof ViewGroup){
            ((ViewGroup)bannerView.getParent()).removeView(bannerView);
        }

        // addContentView layers the banner over the activity's existing content instead of
        // replacing it.
        unityActivity.addContentView(bannerView, layoutParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall)
    {
        // A "bid" entry caches with the won bid's adm markup. Any other type caches the placement
        // normally. The new object replaces whatever the slot held, and this class is its
        // listener, so the result arrives in onAdLoaded.
        if(waterfall.type.equals("bid"))
        {
            interstitialAdLoader.adBiddingObject = new Interstitial(waterfall.config.GetId(), this, null);
            interstitialAdLoader.adBiddingObject.cache(waterfall.bid.adm);

        } else
        {
            interstitialAdLoader.adWaterfallObject = new Interstitial(waterfall.config.GetId(), this, null);
            interstitialAdLoader.adWaterfallObject.cache();
        }
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {

        // Same split as for interstitials, filling the rewarded loader's slots; the cache result
        // is also delivered to onAdLoaded.
        if(waterfall.type.equals("bid"))
        {
            rewardedAdLoader.adBiddingObject = new Rewarded(waterfall.config.GetId(), this, null);
            rewardedAdLoader.adBiddingObject.cache(waterfall.bid.adm);
        } else
        {
            rewardedAdLoader.adWaterfallObject = new Rewarded(waterfall.config.GetId(), this, null);
            rewardedAdLoader.adWaterfallObject.cache();
        }
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall)
    {
        if(waterfall.type.equals("bid"))
        {
            // Unlike the full-screen ads, banners need a context when they are built and use the
            // STANDARD size. Caching alone does not show them; HandleAdLoadedCallbacks attaches
            // and shows them after the load.
            bannerAdLoader.adBiddingObject = new Banner(unityActivity.getApplicationContext(), waterfall.config.GetId(), Banner.BannerSize.STANDARD, this, null);
            bannerAdLoader.adBiddingObject.cache(waterfall.bid.adm);
        } else {

            bannerAdLoader.adWaterfallObject = new Banner(unityActivity.getApplicationContext(), waterfall.config.GetId(), Banner.BannerSize.STANDARD, this, null);
            bannerAdLoader.adWaterfallObject.cache();
        }
    }

    @Override
    protected void showInterstitialAd(String placement)
    {
        // The requested placement is matched against the stored ad info, waterfall slot first. For
        // example, if both slots carry placement "main", the waterfall ad is shown. With no match,
        // the request is only logged and no failed-to-show callback is raised.
        if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placement.equals(placement))
        {
            interstitialAdLoader.adWaterfallObject.show();
        } else if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placement.equals(placement))
        {
            interstitialAdLoader.adBiddingObject.show();
        } else
        {
            AlmadaLogger.getInstance().log("[CB] Cannot find INT placement " + placement);
        }
    }

    @Override
    protected void showRewardedAd(String placement) {

        // Same lookup as for interstitials: the waterfall slot wins when both slots match, and no
        // match only logs.
        if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placement.equals(placement))
        {
            rewardedAdLoader.adWaterfallObject.show();

        } else if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placement.equals(placement))
        {
            rewardedAdLoader.adBiddingObject.show();
        } else
        {
            AlmadaLogger.getInstance().log("[CB] Cannot find RV placement " + placement);
        }
    }

    @Override
    public String getSDKVersion() {
        // The version string comes straight from the SDK.
        return Chartboost.getSDKVersion();
    }

    private boolean isInterstitialAd(Ad ad)
    {
        // Ad types are detected by substrings of the class name. A rewarded class name contains
        // "Reward" but not "Interstitial", and each router tests interstitial first, then
        // rewarded, then banner.
        return ad.getClass().getName().contains("Interstitial");
    }

    private boolean isRewardedAd(Ad ad)
    {
        // A class whose name contains both "Interstitial" and "Reward" would be routed as an
        // interstitial, because that check runs first everywhere.
        return ad.getClass().getName().contains("Reward");
    }

    private boolean isBannerAd(Ad ad)
    {
        // In HandleAdFailedToLoadCallbacks this check is not used; there, anything that is not
        // interstitial or rewarded is sent down the banner path.
        return ad.getClass().getName().contains("Banner");
    }
}
