/*
 * Adapts the BidMachine SDK to the plugin's generic ad-network base so it can load and show
 * interstitial, rewarded and 320x50 banner ads. Each format's loader has two slots: a bidding
 * object loaded from a bid payload, and a waterfall object loaded with a single price floor. Each
 * SDK listener works out which slot an event belongs to by comparing the event's ad with those
 * slots. It then forwards the event, with that slot's ad info, to the loader's callbacks.
 * Waterfall loads write eCPM and revenue from the auction result before reporting, and a loaded
 * banner is attached to the bottom of the activity's content view.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cybetix.almadaplugin.AlmadaMediator;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import io.bidmachine.AdsFormat;
import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;
import io.bidmachine.PriceFloorParams;
import io.bidmachine.Publisher;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.Objects;

/**
 * The type arguments bind the base's three ad-object types to the SDK's interstitial, rewarded and
 * banner view classes, so the inherited loaders' adBiddingObject and adWaterfallObject fields hold
 * instances of these classes.
 */
public class BidMachineNetwork extends BaseAdNetwork<InterstitialAd, RewardedAd, BannerView> {

    /**
     * Runs the base setup first, then configures the SDK: logging and test mode in test mode, then
     * the publisher, then initialization. All of this configuration is applied before initialize
     * is called. Readiness is reported only from the SDK callback, not when this method returns,
     * and no failure path is handled here.
     */
    @Override
    public void init(Activity activity, String appId, String appKey) {

        super.init(activity, appId, appKey);

        // Test mode is read from the manager singleton at init time only; changing it afterwards
        // has no effect on the SDK flags set here.
        if (AdNetworksManager.getInstance().IsTestMode) {
            BidMachine.setLoggingEnabled(true);
            BidMachine.setTestMode(true);
        }

        // The publisher is a fixed value built on every init call and registered ahead of
        // initialize.
        Publisher publisher = new Publisher.Builder()
                .setName("Example Games")
                .build();

        BidMachine.setPublisher(publisher);

        // The application context is passed rather than the activity, and appKey goes to the SDK
        // as given.
        BidMachine.initialize(unityActivity.getApplicationContext(), appKey, new InitializationCallback() {

            @Override
            public void onInitialized() {

                // Reporting readiness from inside the callback means the base learns the network
                // is ready only after the SDK has finished starting up.
                onAdNetworkInitialised();
                AlmadaLogger.getInstance().log("[BIDMACHINE] Initialised SDK");
            }
        });
    }

    /**
     * A non-empty consent string marks the user as subject to GDPR and passes both the flag and
     * the string to the SDK. A null or empty string marks the user as not subject, and the state
     * flag is then not sent at all. For example, (true, null) results only in
     * setSubjectToGDPR(false), while (false, "abc") sends subject true with consent false.
     */
    @Override
    public void setUserConsent(boolean state, String consentString) {
        super.setUserConsent(state, consentString);

        if (consentString != null && !consentString.isEmpty()) {
            BidMachine.setSubjectToGDPR(true);
            BidMachine.setConsentConfig(state, consentString);
        } else{
            BidMachine.setSubjectToGDPR(false);
        }
    }

    /**
     * The token depends on the placement's ad format. A placement the mediator does not know, or
     * whose type has no matching format, returns null without calling the SDK. GetAdsFormat is
     * evaluated up to three times here, and each call queries the mediator again.
     */
    @Override
    public String getBidderToken(String placement) {
        String bidToken = null;

        if (GetAdsFormat(placement) != null) {
            bidToken = BidMachine.getBidToken(unityActivity.getApplicationContext(), GetAdsFormat(placement));
            AlmadaLogger.getInstance().log("[BIDMACHINE] bid Token: " + bidToken + " placement: " + placement + " GetAdsFormat: " + GetAdsFormat(placement));
        } else{
            AlmadaLogger.getInstance().log("[BIDMACHINE] bid Token is NULL!! " + placement);
        }

        return bidToken;
    }

    //Banner API

    @Override
    public void setBannersVisible(boolean state) {

        if (bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null) {
            return;
        }

        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }

        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void destroyBanner() {

        if (bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null) {
            return;
        }

        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.destroy();
            bannerAdLoader.adBiddingObject = null;
        }

        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.destroy();
            bannerAdLoader.adWaterfallObject = null;
        }
    }

    /**
     * Maps the mediator's type string for this placement and network to an SDK format, using
     * case-sensitive comparisons. For example, "rewarded" maps to Rewarded, while "Rewarded",
     * "native" or a null type all map to null. Banners always map to the 320x50 format, which
     * matches the size requested in loadBannerAd.
     */
    private AdsFormat GetAdsFormat(String placement) {

        String currentPlacementType = AlmadaMediator.GetInstance().getAdUnitTypeBasedOnPlacement(placement, adNetworkName);
        if (currentPlacementType == null) {
            return null;
        }
        if (currentPlacementType.equals("banner")) {
            return AdsFormat.Banner_320x50;
        } else if (currentPlacementType.equals("interstitial")) {

            return AdsFormat.Interstitial;

        } else if (currentPlacementType.equals("rewarded")) {

            return AdsFormat.Rewarded;
        } else {
            return  null;
        }

    }

    @Override
    protected void addBannerToView() {

        if (bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null) {
            return;
        }

        // The flag chooses the slot; nothing here checks that the chosen slot is non-null when
        // only the other slot is set.
        View adView = bannerAdLoader.currentAdIsBidding ? bannerAdLoader.adBiddingObject : bannerAdLoader.adWaterfallObject;

        // An Android view can have only one parent, and adding a view that still has one throws
        // IllegalStateException, so a banner attached by an earlier load is detached first.
        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }

        // FrameLayout.LayoutParams takes pixel sizes, so the 320 and 50 values go through the
        // helper before use. The gravity flags combine to place the banner at the bottom edge,
        // centred horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        unityActivity.addContentView(adView, params);
    }


    //Interstitial API

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // A present bid selects the bidding slot and loads from the bid's adm payload. A missing
        // bid selects the waterfall slot and loads with waterfall.price as the floor. Each call
        // creates a new ad and a new listener and replaces the slot's previous reference, so
        // events from the older ad no longer match that slot.
        if (waterfall.bid != null) {

            interstitialAdLoader.adBiddingObject = new InterstitialAd(unityActivity.getApplicationContext());

            interstitialAdLoader.adBiddingObject.setListener(GetInterstitialListener());

            interstitialAdLoader.adBiddingObject.load(
                    new InterstitialRequest.Builder()
                            .setBidPayload(waterfall.bid.adm)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        } else {
            interstitialAdLoader.adWaterfallObject = new InterstitialAd(unityActivity.getApplicationContext());

            interstitialAdLoader.adWaterfallObject.setListener(GetInterstitialListener());

            // A single floor is added, so the SDK is asked only for a fill at or above this one
            // price.
            PriceFloorParams priceFloorParams = new PriceFloorParams()
                    .addPriceFloor(waterfall.price);

            interstitialAdLoader.adWaterfallObject.load(
                    new InterstitialRequest.Builder()
                            .setPriceFloorParams(priceFloorParams)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        }
    }

    @Override
    protected void showInterstitialAd(String placementID) {
        // The waterfall slot is checked before the bidding slot. If both hold an ad for the same
        // placement, the waterfall ad is shown. Each check requires the slot's adInfo to be set
        // whenever the slot itself is set. A placement matching neither slot shows nothing and
        // reports nothing.
        if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adInfoWaterfall.placement.equals(placementID)) {
            interstitialAdLoader.adWaterfallObject.show();
        } else if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adInfoBidding.placement.equals(placementID)) {
            interstitialAdLoader.adBiddingObject.show();
        }
    }


    //RewardedVideo API

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {

        // Follows the same split as the interstitial load: bid payload for the bidding slot,
        // single price floor for the waterfall slot. Each call replaces the slot with a fresh ad
        // and listener.
        if (waterfall.bid != null) {

            rewardedAdLoader.adBiddingObject = new RewardedAd(unityActivity.getApplicationContext());

            rewardedAdLoader.adBiddingObject.setListener(GetRewardListener());

            rewardedAdLoader.adBiddingObject.load(
                    new RewardedRequest.Builder()
                            .setBidPayload(waterfall.bid.adm)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        } else {
            rewardedAdLoader.adWaterfallObject = new RewardedAd(unityActivity.getApplicationContext());

            rewardedAdLoader.adWaterfallObject.setListener(GetRewardListener());

            PriceFloorParams priceFloorParams = new PriceFloorParams()
                    .addPriceFloor(waterfall.price);

            rewardedAdLoader.adWaterfallObject.load(
                    new RewardedRequest.Builder()
                            .setPriceFloorParams(priceFloorParams)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        }

    }

    @Override
    protected void showRewardedAd(String placementID) {
        // Unlike interstitials, the bidding slot is checked first. If both slots hold an ad for
        // this placement, the bidding ad is shown.
        if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding.placement.equals(placementID)) {
            rewardedAdLoader.adBiddingObject.show();
        } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adInfoWaterfall.placement.equals(placementID)) {
            rewardedAdLoader.adWaterfallObject.show();
        }
    }

    @Override
    public String getSDKVersion() {
        return "3.4.0";
    }

    //region Listener Delegate

    private InterstitialListener GetInterstitialListener() {
        // Each returned listener routes events by comparing the event's ad with the current slots.
        // For load, impression and close, an ad that matches neither slot, such as one replaced by
        // a later load, is logged but not forwarded. For show-failure and click, any ad that is
        // not the waterfall slot is reported with the bidding info.
        return new InterstitialListener() {


            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Interstitial loaded successfully, Price: " + interstitialAd.getAuctionResult().getPrice());
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    // Only the waterfall info is filled here, and it is filled before the loaded
                    // callback so the info passed on already carries the values. Revenue is the
                    // price divided by 1000. For example, a price of 1.8 gives ecpm "1.8" and
                    // revenue "0.0018".
                    interstitialAdLoader.adInfoWaterfall.ecpm = String.valueOf(Objects.requireNonNull(interstitialAd.getAuctionResult()).getPrice());
                    interstitialAdLoader.adInfoWaterfall.revenue = String.valueOf(interstitialAd.getAuctionResult().getPrice()/1000.0);
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                } else if (interstitialAd.equals(interstitialAdLoader.adBiddingObject)) {
                    // The bidding info is forwarded as it is; its ecpm and revenue are not written
                    // in this method.
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                    }
                }
            }


            public void onAdLoadFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Failed to load Interstitial with error: " + bmError.getMessage());
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        // The false argument is passed on every load failure from this adapter,
                        // for both slots.
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall,false, bmError.getMessage());
                    }
                } else if (interstitialAd.equals(interstitialAdLoader.adBiddingObject)) {
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding,false, bmError.getMessage());
                    }
                }
            }


            // The SDK impression is the only event that reports both a show and impression data,
            // so both callbacks fire together, show first, with the same info.
            public void onAdImpression(@NonNull InterstitialAd interstitialAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Interstitial ad impression data loaded");
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                } else if (interstitialAd.equals(interstitialAdLoader.adBiddingObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                    }
                }

            }


            public void onAdShowFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {

                // The else branch does not test the bidding slot, so a show failure from any ad
                // that is not the current waterfall ad is reported against the bidding info.
                AlmadaLogger.getInstance().log("[BIDMACHINE] Failed to show Interstitial ad");
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, bmError.getMessage());
                    }
                } else {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, bmError.getMessage());
                    }
                }

            }


            public void onAdClicked(@NonNull InterstitialAd interstitialAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Clicked Interstitial ad");
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                    }
                } else {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                    }
                }

            }


            // The finished flag is ignored; a close is reported the same way whether or not the ad
            // ran to the end.
            public void onAdClosed(@NonNull InterstitialAd interstitialAd, boolean finished) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Interstitial ad closed");
                if (interstitialAd.equals(interstitialAdLoader.adWaterfallObject)) {

                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                    }
                } else if (interstitialAd.equals(interstitialAdLoader.adBiddingObject)) {
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                    }
                }
            }

            // Expiry is only logged. The slot keeps its reference and no callback is told, so a
            // later show call can still select the expired ad.
            @Override
            public void onAdExpired(@NonNull InterstitialAd ad) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Interstitial ad Expired!!");
            }
        };
    }

    private RewardedListener GetRewardListener() {

        // Mirrors the interstitial listener with rewarded callbacks. The same slot matching
        // applies, but here show-failure, click, reward and close all send any non-waterfall ad to
        // the bidding info.
        return new RewardedListener() {

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad loaded successfully, Price: " + rewardedAd.getAuctionResult().getPrice());
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    // Fills the waterfall info before onRewardedAdLoaded, using the same
                    // price-to-revenue division by 1000 as interstitials; the bidding info is not
                    // updated here.
                    rewardedAdLoader.adInfoWaterfall.ecpm = String.valueOf(Objects.requireNonNull(rewardedAd.getAuctionResult()).getPrice());
                    rewardedAdLoader.adInfoWaterfall.revenue = String.valueOf(rewardedAd.getAuctionResult().getPrice()/1000.0);
                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                    }
                } else if (rewardedAd.equals(rewardedAdLoader.adBiddingObject)) {
                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                    }
                }
            }


            public void onAdLoadFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad failed to load with error: " + bmError.getMessage());
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall,false, bmError.getMessage());
                    }
                } else if (rewardedAd.equals(rewardedAdLoader.adBiddingObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding,false, bmError.getMessage());
                    }
                }
            }


            // The impression triggers both onRewardedAdDidShow and
            // onRewardedAdImpressionDataLoaded, in that order, for the matching slot.
            public void onAdImpression(@NonNull RewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad impression loaded");
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                    }
                } else if (rewardedAd.equals(rewardedAdLoader.adBiddingObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                    }
                }
            }


            public void onAdShowFailed(@NonNull RewardedAd rewardedAd, @NonNull BMError bmError) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad failed to show");
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, bmError.getMessage());
                    }
                } else {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, bmError.getMessage());
                    }
                }

            }


            public void onAdClicked(@NonNull RewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Clicked rewarded ad");
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                    }
                } else {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                    }
                }

            }


            // As with interstitials, expiry is logged only, and the slot still holds the ad.
            public void onAdExpired(@NonNull RewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] RewardedAd ad Expired!!");
            }


            // The reward is forwarded for whichever ad fires. Without a waterfall match, the
            // bidding info is used even if that ad is no longer in the bidding slot.
            public void onAdRewarded(@NonNull RewardedAd rewardedAd) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad reward user");
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                    }
                } else {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
                    }
                }
            }


            // Unlike the interstitial close, this else branch has no identity check, so every
            // rewarded close is forwarded.
            public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean finished) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Rewarded ad closed");
                if (rewardedAd.equals(rewardedAdLoader.adWaterfallObject)) {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                    }
                } else {

                    if (rewardedAdLoader.rewardedAdCallbacks != null) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                    }
                }
            }
        };
    }

    /**
     * Banner slots may be null, so each branch checks the slot for null before calling equals on
     * it. The bidding slot is tested before the waterfall slot in every event.
     */
    private BannerListener GetBannerListener() {

        return new BannerListener() {

            @Override
            public void onAdLoaded(@NonNull BannerView bannerView) {

                // Only a waterfall banner records ecpm and revenue. This happens before the
                // callbacks run, so onBannerAdLoaded already receives the values.
                if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                    bannerAdLoader.adInfoWaterfall.ecpm = String.valueOf(Objects.requireNonNull(bannerView.getAuctionResult()).getPrice());
                    bannerAdLoader.adInfoWaterfall.revenue = String.valueOf(bannerView.getAuctionResult().getPrice()/1000.0);
                }

                AlmadaLogger.getInstance().log("[BIDMACHINE] Banner ad loaded successfully, Price: " + Objects.requireNonNull(bannerView.getAuctionResult()).getPrice());

                // Callbacks are optional. Their absence skips only the notification, and the
                // banner is still placed by the step below.
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                    }
                }

                // Runs on every successful banner load, whatever the slot or callback state. The
                // view it attaches is chosen by currentAdIsBidding, not by which banner just
                // loaded.
                addBannerToView();
            }


            public void onAdLoadFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Failed to load banner ad: " + bmError.getMessage());

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding,false, bmError.getMessage());
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall,false, bmError.getMessage());
                    }
                }
            }


            // The banner impression fires both the show and impression-data callbacks for the
            // matching slot, show first.
            public void onAdImpression(@NonNull BannerView bannerView) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Banner ad impression shown");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                    }
                }
            }


            public void onAdShowFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Banner ad failed to Show");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, bmError.getMessage());
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoWaterfall, bmError.getMessage());
                    }
                }
            }


            public void onAdClicked(@NonNull BannerView bannerView) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Banner ad clicked");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                    }
                }
            }

            // Banner expiry is logged only; the view stays attached and in its slot.
            @Override
            public void onAdExpired(@NonNull BannerView ad) {

                AlmadaLogger.getInstance().log("[BIDMACHINE] Banner ad Expired!!");
            }
        };
    }

    //endregion

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall) {

        // Unlike the interstitial and rewarded loads, the branch here depends on the type string
        // being exactly "bid" rather than on whether a bid is present. The bid branch reads
        // waterfall.bid.adm, so a "bid" entry needs a non-null bid.
        if (waterfall.type.equals("bid")) {
            bannerAdLoader.adBiddingObject = new BannerView(unityActivity.getApplicationContext());

            bannerAdLoader.adBiddingObject.setListener(GetBannerListener());

            // The request size matches both the Banner_320x50 format used for bid tokens and the
            // 320 by 50 layout in addBannerToView.
            bannerAdLoader.adBiddingObject.load(
                    new BannerRequest.Builder()
                            .setSize(BannerSize.Size_320x50)
                            .setBidPayload(waterfall.bid.adm)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        } else {
            bannerAdLoader.adWaterfallObject = new BannerView(unityActivity.getApplicationContext());

            bannerAdLoader.adWaterfallObject.setListener(GetBannerListener());

            // Any type other than "bid" takes this branch and is floored at waterfall.price, just
            // like the interstitial and rewarded waterfall loads.
            PriceFloorParams priceFloorParams = new PriceFloorParams()
                    .addPriceFloor(waterfall.price);

            bannerAdLoader.adWaterfallObject.load(
                    new BannerRequest.Builder()
                            .setSize(BannerSize.Size_320x50)
                            .setPriceFloorParams(priceFloorParams)
                            .setPlacementId(waterfall.config.GetId())
                            .build());
        }

    }
}
