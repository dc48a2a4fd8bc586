/*
 * Connects the Vungle ads SDK to the plugin's shared ad-network base class so it can load, show
 * and report interstitial, rewarded and banner ads. Each format has an inherited loader with two
 * slots: a bidding ad object and a waterfall ad object, each paired with an ad-info record. The
 * load methods fill one slot, chosen by the waterfall entry's type. Every ad created here has this
 * instance as its listener, so all SDK events reach one set of handlers. These handlers sort the
 * ad first by its Java class and then by which slot holds it, and forward the matching ad info to
 * that format's callbacks. In unit-test mode, load failures are treated as loads and shows fire
 * the start, impression, reward and end events directly, with no SDK call.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.VunglePrivacySettings;

/**
 * Implements all three Vungle listener interfaces, so one instance serves as the listener for
 * every ad it creates. Shared handlers such as onAdClicked and onAdImpression must therefore tell
 * the formats apart with instanceof.
 */
public class VungleNetwork extends BaseAdNetwork<InterstitialAd, RewardedAd, BannerAd> implements InterstitialAdListener, RewardedAdListener, BannerAdListener
{
    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // The base class does its part of setup before the SDK call, and unityActivity, read on
        // the next line, must already be non-null.
        super.init(activity, appId, appKey);
        // The SDK reports its outcome only through this listener, so the base class learns of
        // success or failure from onAdNetworkInitialised or onAdNetworkFailedToInitialise, not
        // from the return of this call.
        VungleAds.init(unityActivity.getApplicationContext(), appId, new InitializationListener()
        {
            @Override
            public void onSuccess()
            {
                onAdNetworkInitialised();
                AlmadaLogger.getInstance().log("[VUNGLE] Vungle ads SDK initialised successfully");
            }

            @Override
            public void onError(@NonNull VungleError e)
            {
                AlmadaLogger.getInstance().log("[VUNGLE] Vungle ads SDK failed to initialise with error: "+ e.getErrorMessage());
                // Only the error message text from the VungleError is passed on to the base class.
                onAdNetworkFailedToInitialise(e.getErrorMessage());
            }
        });
    }

    @Override
    public void setUserConsent(boolean consent, String consentString)
    {
        // The base class records the choice first; consentString is not used here, so the same
        // flag goes to Vungle whatever consent string is passed.
        super.setUserConsent(consent, consentString);

        // This fixed version label goes with every consent flag and does not depend on the
        // consentString argument.
        String consentMessageVersion = "2.1.0";
        VunglePrivacySettings.setGDPRStatus(consent, consentMessageVersion);
    }

    @Override
    public String getBidderToken(String adType)
    {
        // adType is not read, so interstitial, rewarded and banner requests all get the same token
        // for the application context.
        return VungleAds.getBiddingToken(unityActivity.getApplicationContext());
    }

    @Override
    public void setBannersVisible(boolean isVisible)
    {
        // With neither slot filled, there is no banner view whose visibility could change.
        if(bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null)
            return;

        // Both slots are updated when both hold a banner, so the bidding and waterfall views stay
        // in step. INVISIBLE hides the view but keeps its layout space, whereas GONE would not.
        if(bannerAdLoader.adBiddingObject != null)
        {
            bannerAdLoader.adBiddingObject.getBannerView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if(bannerAdLoader.adWaterfallObject != null)
        {
            bannerAdLoader.adWaterfallObject.getBannerView().setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void destroyBanner()
    {
        // With both slots empty there is nothing to finish, so repeated calls are harmless.
        if(bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null)
            return;

        if(bannerAdLoader.adBiddingObject != null)
        {
            // finishAd is called before the reference is dropped. After nulling,
            // setBannersVisible, addBannerToView and the event handlers treat this slot as empty,
            // and later events from the finished ad match neither slot.
            bannerAdLoader.adBiddingObject.finishAd();
            bannerAdLoader.adBiddingObject = null;
        }
        if(bannerAdLoader.adWaterfallObject != null)
        {
            bannerAdLoader.adWaterfallObject.finishAd();
            bannerAdLoader.adWaterfallObject = null;
        }
    }

    /**
     * Each event handler follows one pattern: pick the loader by the ad's class, skip if that
     * loader has no callbacks object, then compare the ad with the bidding slot before the
     * waterfall slot to choose the ad-info record to report. An ad that matches neither slot, for
     * example one replaced by a newer load, still logs but produces no callback.
     */
    @Override
    public void onAdClicked(@NonNull BaseAd baseAd)
    {
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad clicked");
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
             if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
              interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
             else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
               interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
            }
        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad clicked");
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
            }
        }
        else if(IsBannerAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Banner ad clicked");
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                if(bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                else if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
            }
        }
    }

    /**
     * Left empty, so leaving the app through an ad produces neither a log line nor a callback.
     */
    @Override
    public void onAdLeftApplication(@NonNull BaseAd baseAd)
    {

    }

    /**
     * There is no banner branch, so a banner ending produces no log line and no callback. For
     * interstitial and rewarded ads, the end event becomes the plugin's closed callback.
     */
    @Override
    public void onAdEnd(@NonNull BaseAd baseAd)
    {
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad ended");
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
            }

        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad ended");
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError)
    {
        if(IsInterstitialAd(baseAd))
        {
            // In unit-test mode a failed load is rerouted to onAdLoaded, so tests receive loaded
            // callbacks without real inventory. For a banner this then enters onAdLoaded's test
            // path, which fires started and impression events.
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdLoaded(baseAd);
            }
            else
            {
                // In every load-failure callback in this method, the middle argument is false and
                // the last is the SDK's error message.
                AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad failed to load with error: " + vungleError.getErrorMessage());
                if(interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, vungleError.getErrorMessage());
                    else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, vungleError.getErrorMessage());
                }
            }
        }
        else if(IsRewardedAd(baseAd))
        {
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdLoaded(baseAd);
            }
            else
            {
                AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad failed to load with error: " + vungleError.getErrorMessage());
                if(rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, vungleError.getErrorMessage());
                    else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, vungleError.getErrorMessage());
                }
            }
        }
        else if(IsBannerAd(baseAd))
        {
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdLoaded(baseAd);
            }
            else
            {
                // The same slot-matching rule applies to banners. The failed banner is still in
                // its slot at this point, so it can be matched before it is destroyed.
                AlmadaLogger.getInstance().log("[VUNGLE] Banners ad failed to load with error: " + vungleError.getErrorMessage());
                if(bannerAdLoader.bannerAdCallbacks != null)
                {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, vungleError.getErrorMessage());
                    else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, vungleError.getErrorMessage());
                }
                // destroyBanner runs after the callback and clears both slots, not just the failed
                // one. For example, if a bidding banner fails while a waterfall banner exists,
                // both are finished and nulled.
                destroyBanner();
            }
        }
    }

    @Override
    public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError)
    {
        // Unlike load failures, show failures have no unit-test rerouting and do not destroy a
        // banner.
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad failed to show");
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, vungleError.getErrorMessage());
                else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, vungleError.getErrorMessage());
            }
        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad failed to show");
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, vungleError.getErrorMessage());
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, vungleError.getErrorMessage());
            }
        }
        else if(IsBannerAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Banner ad failed to show");
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                if(bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, vungleError.getErrorMessage());
                else if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoWaterfall, vungleError.getErrorMessage());
            }
        }
    }

    @Override
    public void onAdImpression(@NonNull BaseAd baseAd)
    {
        // Impressions map to the ImpressionDataLoaded callbacks for all three formats. The
        // unit-test paths also call this method right after onAdStart.
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad impression");
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
            }
        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad impression");
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
            }
        }
        else if(IsBannerAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Banner ad impression");
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                if(bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                else if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
            }
        }
    }

    @Override
    public void onAdLoaded(@NonNull BaseAd baseAd)
    {
        // Reached from the SDK for a real load, and from onAdFailedToLoad in unit-test mode.
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad loaded " + baseAd.getPlacementId());
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                {
                    // This line reads adInfoBidding.adUnit, so it expects the bidding ad-info
                    // record to be set whenever the bidding slot holds an ad.
                    AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad loaded bidding " + interstitialAdLoader.adInfoBidding.adUnit);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                }
                else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                {
                    AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad loaded waterfall " + interstitialAdLoader.adInfoWaterfall);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
            }
        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad loaded");
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                }
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }
        }
        else if(IsBannerAd(baseAd))
        {
            // For banners in unit-test mode, a load is followed at once by the started and
            // impression events. Neither onBannerAdLoaded nor addBannerToView runs, so no view is
            // attached.
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdStart(baseAd);
                onAdImpression(baseAd);
            }
            else
            {
                AlmadaLogger.getInstance().log("[VUNGLE] Banner ad loaded");
                if(bannerAdLoader.bannerAdCallbacks != null)
                {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
                    else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }
                // In live mode the view is attached only after the loaded callback has been
                // delivered, even when no callbacks object is set.
                addBannerToView();
            }
        }
    }

    @Override
    protected void addBannerToView()
    {
        // Returns when both slots are empty. If only one slot holds an ad, currentAdIsBidding must
        // point at that slot.
        if(bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null)
            return;

        // The frame is 320 by 50, with each size passed through UtilityClass.sizeToDevicePixels,
        // and is anchored to the bottom centre of the activity's content.
        FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50),Gravity.BOTTOM | Gravity.CENTER);
        // currentAdIsBidding alone decides whose view is placed; the other slot's view, if any, is
        // not added here.
        View bannerView =  (bannerAdLoader.currentAdIsBidding ? bannerAdLoader.adBiddingObject : bannerAdLoader.adWaterfallObject).getBannerView();
        // An Android view can have only one parent, and adding a view that already has one throws.
        // Detaching it first lets this method run again for a banner that is already on screen.
        if(bannerView.getParent() != null)
        {
            ViewParent viewParent = bannerView.getParent();
            if(viewParent instanceof  ViewGroup)
            {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }

        // addContentView adds the banner on top of the activity's existing content instead of
        // replacing it.
        unityActivity.addContentView(bannerView, adViewParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall bestWaterfall)
    {
        // A waterfall entry typed exactly "bid" fills the bidding slot and loads from the bid's
        // adm payload. Any other type fills the waterfall slot and loads by placement id with a
        // null payload. For example, type "bid" sets adBiddingObject, while type "waterfall" or
        // "Bid" sets adWaterfallObject. type must be non-null for equals to be called.
        if(bestWaterfall.type.equals("bid"))
        {
            interstitialAdLoader.adBiddingObject = new InterstitialAd(unityActivity, bestWaterfall.config.GetId(), new AdConfig());

            // The listener is attached before load, so the load result reaches this instance's
            // handlers.
            interstitialAdLoader.adBiddingObject.setAdListener(this);
            interstitialAdLoader.adBiddingObject.load(bestWaterfall.bid.adm);
        }
        else
        {
            interstitialAdLoader.adWaterfallObject = new InterstitialAd(unityActivity, bestWaterfall.config.GetId(), new AdConfig());

            interstitialAdLoader.adWaterfallObject.setAdListener(this);
            interstitialAdLoader.adWaterfallObject.load(null);
        }
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall bestWaterfall)
    {
        // Uses the same slot choice as loadInterstitialAd: exactly "bid" means the bidding slot
        // and the adm payload, and anything else means the waterfall slot and a null payload.
        if(bestWaterfall.type.equals("bid"))
        {
            rewardedAdLoader.adBiddingObject = new RewardedAd(unityActivity, bestWaterfall.config.GetId(), new AdConfig());

            rewardedAdLoader.adBiddingObject.setAdListener(this);
            rewardedAdLoader.adBiddingObject.load(bestWaterfall.bid.adm);
        }
        else
        {
            rewardedAdLoader.adWaterfallObject = new RewardedAd(unityActivity, bestWaterfall.config.GetId(), new AdConfig());

            rewardedAdLoader.adWaterfallObject.setAdListener(this);
            rewardedAdLoader.adWaterfallObject.load(null);
        }
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall bestWaterfall)
    {
        if(bestWaterfall.type.equals("bid"))
        {
            // Banners are always created at BannerAdSize.BANNER here. The view is attached later,
            // by onAdLoaded through addBannerToView, not at load time.
            bannerAdLoader.adBiddingObject = new BannerAd(unityActivity, bestWaterfall.config.GetId(), BannerAdSize.BANNER);

            bannerAdLoader.adBiddingObject.setAdListener(this);
            bannerAdLoader.adBiddingObject.load(bestWaterfall.bid.adm);
        }
        else
        {
            bannerAdLoader.adWaterfallObject = new BannerAd(unityActivity, bestWaterfall.config.GetId(), BannerAdSize.BANNER);

            bannerAdLoader.adWaterfallObject.setAdListener(this);
            bannerAdLoader.adWaterfallObject.load(null);
        }
    }

    @Override
    protected void showInterstitialAd(String adPlacement) {
        // The bidding ad plays only if it exists, has ad info, and that info's placement equals
        // adPlacement; every other case falls to the waterfall slot. For example, with
        // adInfoBidding.placement "menu", a request for "menu" plays the bidding ad, while "level"
        // plays the waterfall ad even though a bidding ad is loaded.
        if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placement.equals(adPlacement))
        {
            // In unit-test mode the SDK is not asked to play. Start, impression and end are called
            // in turn, which gives the didShow, impression and closed callbacks.
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdStart(interstitialAdLoader.adBiddingObject);
                onAdImpression(interstitialAdLoader.adBiddingObject);
                onAdEnd(interstitialAdLoader.adBiddingObject);
            }
            else
                interstitialAdLoader.adBiddingObject.play(unityActivity.getApplicationContext());
        }
        else
        {
            // The waterfall branch uses adWaterfallObject without a null check, so a waterfall
            // interstitial must have been loaded whenever the bidding branch is not taken.
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdStart(interstitialAdLoader.adWaterfallObject);
                onAdImpression(interstitialAdLoader.adWaterfallObject);
                onAdEnd(interstitialAdLoader.adWaterfallObject);
            }
            else
                interstitialAdLoader.adWaterfallObject.play(unityActivity.getApplicationContext());
        }
    }

    @Override
    protected void showRewardedAd(String adPlacement) {
        // Uses the same placement rule as showInterstitialAd: only a matching bidding placement
        // selects the bidding ad.
        if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placement.equals(adPlacement))
        {
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdStart(rewardedAdLoader.adBiddingObject);
                onAdImpression(rewardedAdLoader.adBiddingObject);
                // The rewarded test sequence adds onAdRewarded between impression and end, so
                // onRewardUser arrives before onRewardedAdDidClose.
                onAdRewarded(rewardedAdLoader.adBiddingObject);
                onAdEnd(rewardedAdLoader.adBiddingObject);
            }
            else
                rewardedAdLoader.adBiddingObject.play(unityActivity);
        }
        else
        {
            if(UtilityClass.getInstance().isUnitTestModeActive())
            {
                onAdStart(rewardedAdLoader.adWaterfallObject);
                onAdImpression(rewardedAdLoader.adWaterfallObject);
                onAdRewarded(rewardedAdLoader.adWaterfallObject);
                onAdEnd(rewardedAdLoader.adWaterfallObject);
            }
            else
                rewardedAdLoader.adWaterfallObject.play(unityActivity);
        }
    }

    //VUNGLE ONLY
    @Override
    public void onAdStart(BaseAd baseAd)
    {
        // The start event maps to the plugin's didShow callbacks for all three formats. It is also
        // called directly by the unit-test paths in onAdLoaded, showInterstitialAd and
        // showRewardedAd.
        if(IsInterstitialAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Interstitial ad started: "+baseAd.getPlacementId());
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                if(interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                else if(interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(baseAd))
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
            }

        }
        else if(IsRewardedAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Rewarded ad started: "+baseAd.getPlacementId());
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                else if(rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(baseAd))
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
            }
        }
        else if(IsBannerAd(baseAd))
        {
            AlmadaLogger.getInstance().log("[VUNGLE] Banner ad started");
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                if(bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                else if(bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(baseAd))
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
            }

        }
    }

    @Override
    public void onAdRewarded(BaseAd baseAd)
    {
      // Only rewarded ads can grant a reward; events for any other class return at once.
      if(!IsRewardedAd(baseAd))
          return;

        if(rewardedAdLoader.rewardedAdCallbacks != null)
        {
            // Unlike the other handlers, the else branch does not compare the ad with the
            // waterfall slot. Any rewarded ad that is not the bidding one is reported with
            // adInfoWaterfall.
            if(rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(baseAd))
                rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
            else
                rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
        }
        // Logged after the callback step, and also when no callbacks object is set.
        AlmadaLogger.getInstance().log("[VUNGLE] RewardUser");
    }

    @Override
    public String getSDKVersion()
    {
        return VungleAds.getSdkVersion();
    }

    /**
     * The three type checks drive routing in every handler, tested in the order interstitial,
     * rewarded, banner. An ad of any other class matches none of them and is ignored.
     */
    private boolean IsInterstitialAd(BaseAd baseAd)
    {
        return  baseAd instanceof InterstitialAd;
    }

    private boolean IsRewardedAd(BaseAd baseAd)
    {
        return  baseAd instanceof RewardedAd;
    }

    private boolean IsBannerAd(BaseAd baseAd)
    {
        return  baseAd instanceof BannerAd;
    }
}
