/*
 * Bridges the Moloco publisher SDK into the plugin's BaseAdNetwork so that interstitial, rewarded
 * and banner ads can be loaded from bid markup and shown. The load methods record which ad type
 * each placement id belongs to, create the SDK ad object, store it in the matching loader and load
 * it with this class as listener. Each SDK event then finds its type through that map and forwards
 * to that loader's callbacks, but only when the id matches the loader's current placement. init
 * must succeed before any load; it also starts the bid token fetch that getBidderToken later
 * reads.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;
import com.moloco.sdk.publisher.privacy.MolocoPrivacy;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Acts as its own load listener and show listener for all three ad types, so every SDK event lands
 * in the shared methods below and is told apart only by ad unit id.
 */
public class MolocoNetwork extends BaseAdNetwork<InterstitialAd, RewardedInterstitialAd, Banner> implements
        AdLoad.Listener,
        InterstitialAdShowListener,
        RewardedInterstitialAdShowListener,
        BannerAdShowListener {

    /**
     * Holds the token from the last successful fetch. It stays null until one completes, and a
     * failed fetch leaves the previous value in place.
     */
    private String currentBidToken = null;
    /**
     * One instance is passed to initialize, to each create call and to getBidToken, so all SDK
     * calls carry the same mediation name.
     */
    private MediationInfo mediationInfo = new MediationInfo("Cybetix");
    /**
     * Maps a placement id to "banner", "interstitial" or "rewarded". It is filled only by the load
     * methods, and put overwrites, so an id last loaded as a banner is routed as a banner even if
     * it was earlier loaded as an interstitial.
     */
    private Map<String, String> adUnitType = new HashMap<>();

    //region BaseAdNetwork Functions
    @Override
    public void init(Activity mainActivity, final String appId, final String key) {
        // The superclass runs first because the consent fields and the unityActivity used below
        // come from it.
        super.init(mainActivity, appId, key);

        // Updates the privacy status with current values
        if (consentString != null && consentString.isEmpty() == false) {
            // Privacy is applied before Moloco.initialize, and only when a non-empty consent
            // string is present; with a null or empty string the SDK starts with whatever privacy
            // state it already has.
            updatePrivacyPreferences(userConsented);
        }

        // Uses the key argument, not appId, as the SDK key; the failure log repeats it so a wrong
        // key is visible.
        Moloco.initialize(new MolocoInitParams(mainActivity.getApplicationContext(), key, mediationInfo), (initStatus) -> {
            // Init successful
            if (initStatus.getInitialization() == Initialization.SUCCESS) {
                // Starts the bid token fetch as soon as the SDK is up, so that getBidderToken has
                // a cached token to return.
                updateBidToken();
                onAdNetworkInitialised();
                log("Initialised SDK");
            } else {
                // Init failed
                String errorString = initStatus.getDescription();
                onAdNetworkFailedToInitialise(errorString);
                log("Initialisation failed with error: " + errorString + " key: " + key);
            }
        });
    }

    // Banner
    @Override
    public void setBannersVisible(boolean visible) {
        // INVISIBLE hides the banner but keeps its layout slot, and a destroyed or never-created
        // banner makes this a no-op.
        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Clearing the reference after destroy turns later calls to setBannersVisible and
     * addBannerToView into no-ops instead of touching a destroyed view.
     */
    @Override
    public void destroyBanner() {
        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.destroy();
            bannerAdLoader.adBiddingObject = null;
        }
    }
    //endregion BaseAdNetwork Functions

    //region AdLoader Listener Functions
    @Override
    public void onAdLoadSuccess(@NonNull MolocoAd ad) {
        // The ad type is resolved from adUnitType. An id that no load method has registered yields
        // "unknown" and falls to the default branch, which only logs.
        log(String.format("onAdLoadSuccess: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "banner":
                // The event is forwarded only if it belongs to the placement the loader currently
                // tracks. For example, a late success for "A" after the loader moved on to "B"
                // reports a load failure for B with "placement_mismatch".
                if (bannerAdLoader.adInfoBidding.placement.equals(placementId)) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
                    // The banner is attached to the screen right after the loaded callback, so a
                    // successful banner load also makes it visible without a separate show call.
                    addBannerToView();
                } else {
                    log(String.format("onAdLoadSuccess: Failed to invoke callback onBannerAdLoaded due to placement mismatch. %s vs %s", placementId, bannerAdLoader.adInfoBidding.placement));
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "placement_mismatch");
                }
                break;
            case "interstitial":
                // Interstitial
                if (interstitialAdLoader.adInfoBidding.placement.equals(placementId)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdLoadSuccess: Failed to invoke callback onInterstitialLoaded due to placement mismatch. %s vs %s", placementId, interstitialAdLoader.adInfoBidding.placement));
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "placement_mismatch");
                }
                break;
            case "rewarded":
                // Rewarded
                if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdLoadSuccess: Failed to invoke callback onRewardedAdLoaded due to placement mismatch. %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, "placement_mismatch");
                }
                break;
            default:
                log(String.format("onAdLoadSuccess Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull MolocoAdError error) {
        // Mirrors onAdLoadSuccess, but the SDK's error description is passed through as the
        // failure reason.
        log(String.format("onAdLoadFailed: %s (%s) with Error: %s", error.getAdUnitId(), getAdUnitType(error.getAdUnitId()), error.getDescription()));
        String placementId = error.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "banner":
                // Banner
                if (bannerAdLoader.adInfoBidding.placement.equals(placementId)) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, error.getDescription());
                } else {
                    log(String.format("onAdLoadFailed: Failed to invoke callback onBannerAdFailedToLoad due to placement mismatch. %s vs %s", placementId, bannerAdLoader.adInfoBidding.placement));
                    // On a mismatch the reason joins both causes with a slash, for example
                    // "placement_mismatch/" followed by the SDK description.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, String.format("%s/%s", "placement_mismatch", error.getDescription()));
                }
                break;
            case "interstitial":
                // Interstitial
                if (interstitialAdLoader.adInfoBidding.placement.equals(placementId)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, error.getDescription());
                } else {
                    log(String.format("onAdLoadFailed: Failed to invoke callback onInterstitialFailedToLoad due to placement mismatch. %s vs %s", placementId, interstitialAdLoader.adInfoBidding.placement));
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, String.format("%s/%s", "placement_mismatch", error.getDescription()));
                }
                break;
            case "rewarded":
                // Rewarded
                if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, error.getDescription());
                } else {
                    log(String.format("onAdLoadFailed: Failed to invoke callback onRewardedAdFailedToLoad due to placement mismatch. %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, String.format("%s/%s", "placement_mismatch", error.getDescription()));
                }
                break;
            default:
                log(String.format("onAdLoadFailed Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * A show success raises two callbacks in order, did-show and then impression data, for the
     * loader whose placement matches.
     */
    @Override
    public void onAdShowSuccess(@NonNull MolocoAd ad) {
        log(String.format("onAdShowSuccess: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "banner":
                if (bannerAdLoader.adInfoBidding.placement.equals(placementId)) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                    // The impression callback is driven by the show event because the loaders hold
                    // no separate impression data.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdShowSuccess: Failed to invoke callback onBannerAdDidShow due to placement mismatch. %s vs %s", placementId, bannerAdLoader.adInfoBidding.placement));
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, "placement_mismatch");
                }
                break;
            case "interstitial":
                // Interstitial
                if (interstitialAdLoader.adInfoBidding.placement.equals(placementId)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdShowSuccess: Failed to invoke callback onInterstitialDidShow due to placement mismatch. %s vs %s", placementId, interstitialAdLoader.adInfoBidding.placement));
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "placement_mismatch");
                }
                break;
            case "rewarded":
                // Rewarded
                if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdShowSuccess: Failed to invoke callback onRewardedAdDidShow due to placement mismatch. %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "placement_mismatch");
                }
                break;
            default:
                log(String.format("onAdShowSuccess Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * Unlike the other handlers, no placement check is made here. The failure always goes to the
     * loader of the resolved type, even if that loader now tracks another placement.
     */
    @Override
    public void onAdShowFailed(@NonNull MolocoAdError error) {
        log(String.format("onAdShowFailed: %s (%s) with Error: %s", error.getAdUnitId(), getAdUnitType(error.getAdUnitId()), error.getDescription()));
        String placementId = error.getAdUnitId();
        String errorDescription = error.getDescription();

        switch(getAdUnitType(placementId)) {
            case "banner":
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, errorDescription);
                break;
            case "interstitial":
                // Interstitial
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, errorDescription);
                break;
            case "rewarded":
                // Rewarded
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, errorDescription);
                break;
            default:
                log(String.format("onAdShowFailed Unknown AdType: %s for PlacementID: %s with Error: %s", getAdUnitType(placementId), placementId, errorDescription));
                break;
        }
    }
    //endregion AdLoader Listener Functions

    //region Ad Show Listener Functions
    @Override
    public void onAdClicked(@NonNull MolocoAd ad) {
        // A click on a mismatched placement is only logged and raises no failure callback, unlike
        // load, show and hide.
        log(String.format("onAdClicked: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "banner":
                if (bannerAdLoader.adInfoBidding.placement.equals(placementId)) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                } else {
                    // The log text starts with "onAdLoadSuccess" although it comes from the click
                    // handler, so search for it by that prefix.
                    log(String.format("onAdLoadSuccess: Failed to invoke callback onBannerAdClicked due to placement mismatch. %s vs %s", placementId, bannerAdLoader.adInfoBidding.placement));
                }
                break;
            case "interstitial":
                // Interstitial
                if (interstitialAdLoader.adInfoBidding.placement.equals(placementId)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                } else {
                    log(String.format("Failed to invoke callback onInterstitialClicked due to placement mismatch. %s vs %s", placementId, interstitialAdLoader.adInfoBidding.placement));
                }
                break;
            case "rewarded":
                // Rewarded
                if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                } else {
                    log(String.format("Failed to invoke callback onRewardedAdClicked due to placement mismatch. %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                }
                break;
            default:
                log(String.format("onAdClicked Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * For interstitial and rewarded ads, hiding the ad is reported to the loader as its close
     * event.
     */
    @Override
    public void onAdHidden(@NonNull MolocoAd ad) {
        log(String.format("onAdHidden: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            // Banners have no closed callback, so their hide events are only logged.
            case "banner":
                // No Hidden Callback for Banner
                log(String.format("onAdHidden: No Callback for Banner. PlacementID: %s (%s)", placementId, getAdUnitType(placementId)));
                break;
            case "interstitial":
                // Interstitial
                if (interstitialAdLoader.adInfoBidding.placement.equals(placementId)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdHidden: Failed to invoke callback onInterstitialClosed due to placement mismatch. %s vs %s", placementId, interstitialAdLoader.adInfoBidding.placement));
                    // A hide for a placement other than the tracked one is reported as a show
                    // failure on the tracked placement.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "placement_mismatch");
                }
                break;
            case "rewarded":
                // Rewarded
                if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                } else {
                    log(String.format("onAdHidden: Failed to invoke callback onRewardedAdDidClose due to placement mismatch. %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "placement_mismatch");
                }
                break;
            default:
                log(String.format("onAdHidden Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * Completion of a rewarded video raises no callback, because the reward comes from
     * onUserRewarded. Any other type only produces a log line.
     */
    @Override
    public void onRewardedVideoCompleted(@NonNull MolocoAd ad) {
        log(String.format("onRewardedVideoCompleted: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "rewarded":
                // Rewarded
                break;
            default:
                log(String.format("onRewardedVideoCompleted: Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * This is the only path that calls onRewardUser, and it fires once per SDK reward event for
     * the matching placement.
     */
    @Override
    public void onUserRewarded(@NonNull MolocoAd ad) {
        log(String.format("onUserRewarded: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "rewarded":
                // Only this handler null-checks adInfoBidding before it reads the placement.
                if (rewardedAdLoader.adInfoBidding != null) {
                    if (rewardedAdLoader.adInfoBidding.placement.equals(placementId)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
                    } else {
                        log(String.format("onUserRewarded: Placement mismatch, %s vs %s", placementId, rewardedAdLoader.adInfoBidding.placement));
                    }
                }
                break;
            default:
                log(String.format("onUserRewarded: Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }

    /**
     * Only logs. The rewarded case logs the start and other types log an unknown-type line.
     */
    @Override
    public void onRewardedVideoStarted(@NonNull MolocoAd ad) {
        String placementId = ad.getAdUnitId();

        switch(getAdUnitType(placementId)) {
            case "rewarded":
                // Rewarded
                log(String.format("onRewardedVideoStarted: %s (%s)", ad.getAdUnitId(), getAdUnitType(ad.getAdUnitId())));
                break;
            default:
                log(String.format("onRewardedVideoStarted: Unknown AdType: %s for PlacementID: %s", getAdUnitType(placementId), placementId));
                break;
        }
    }
    //endregion Ad Show Listener Functions

    //region Interface Functions
    @Override
    public String getBidderToken(String placementId) {

        // Before init succeeds, null is returned and no fetch is started.
        if (!isInitialised()) {
            return null;
        }
        // The refresh is asynchronous through a callback, so its result may land after this method
        // returns. The caller then gets the token from an earlier fetch, or null if none has
        // finished.
        updateBidToken();

        if (currentBidToken == null) {
            log("Bidding token is NULL when accessed");
        } else {
            log("Bidding token: " + currentBidToken);
        }

        // Each call both returns the cached token and starts a new fetch, so tokens are refreshed
        // on demand.
        return currentBidToken;
    }

    @Override
    public void setUserConsent(boolean isUserConsented, String consentString) {
        //Super call
        super.setUserConsent(isUserConsented, consentString);
        // Privacy is applied on every consent change, even when consentString is empty; init
        // instead skips the update when no string is present.
        updatePrivacyPreferences(isUserConsented);
    }

    @Override
    public String getSDKVersion() {
        // Returns a fixed literal rather than asking the SDK for its version, so it must be
        // changed by hand when the dependency changes.
        return "4.1.1";
    }
    //endregion Interface Functions

    // region load/show Ad Types
    // Loading
    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // The placement type is recorded before the init check, so events for this id route as
        // interstitial even if this load fails early.
        String placementId = waterfall.config.GetId();
        updateAdUnitIDType(placementId, "interstitial");
        log(String.format("Loading interstitial ad for placement: %s", placementId));
        // Ensure Moloco SDK initialised before calling methods
        if (!isInitialised()) {
            // A load before init fails right away with "sdk_init_error" and no SDK call is made.
            log("Interstitial ad load failed: not Initialised");
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "sdk_init_error");
            return;
        }
        // Creating the ad object and loading it are two asynchronous steps. A create failure
        // arrives here with a null object and an error, while load results arrive later through
        // onAdLoadSuccess or onAdLoadFailed.
        Moloco.createInterstitial(mediationInfo, placementId, null, (adBiddingObject, createAdError) -> {
            if (adBiddingObject == null) {
                log(String.format("Interstitial Ad Creation failed: %s", createAdError.getDescription()));
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, createAdError.getDescription());
            } else {
                log(String.format("Interstitial Ad Created: %s", placementId));
                // no adInfo available for Moloco
                interstitialAdLoader.adBiddingObject = adBiddingObject;
                // The object is stored in the loader before load is called, so showInterstitialAd
                // finds it once loading succeeds. waterfall.bid.adm is the bid markup the SDK
                // renders.
                adBiddingObject.load(waterfall.bid.adm, this);
            }
            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Same sequence as loadInterstitialAd, through createRewardedInterstitial, with rewarded
     * callbacks and "sdk_init_error" when the SDK is not ready.
     */
    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall){
        String placementId = waterfall.config.GetId();
        updateAdUnitIDType(placementId, "rewarded");
        log(String.format("Loading rewarded ad for placement: %s", placementId));
        // Ensure Moloco SDK initialised before calling methods
        if (!isInitialised()) {
            log("Rewarded ad load failed: not Initialised");
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, "sdk_init_error");
            return;
        }
        Moloco.createRewardedInterstitial(mediationInfo, placementId, null, (adBiddingObject, createAdError) -> {
            if (adBiddingObject == null) {
                log(String.format("Rewarded Ad Creation failed: %s", createAdError.getDescription()));
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, createAdError.getDescription());
            } else {
                log(String.format("Rewarded Ad Created: %s", placementId));
                // no adInfo available for Moloco
                rewardedAdLoader.adBiddingObject = adBiddingObject;
                adBiddingObject.load(waterfall.bid.adm, this);
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * Same sequence as the other loads, but banners are views that show themselves when attached,
     * so show events need a listener set at creation.
     */
    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall) {
        String placementId = waterfall.config.GetId();
        updateAdUnitIDType(placementId, "banner");
        log(String.format("Loading banner ad for placement: %s", placementId));
        // Ensure Moloco SDK initialised before calling methods
        if (!isInitialised()) {
            log("Banner ad load failed: not Initialised");
            bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "sdk_init_error");
            return;
        }
        Moloco.createBanner(mediationInfo, placementId, null, (adBiddingObject, createAdError) -> {
            if (adBiddingObject == null) {
                log(String.format("Banner Ad Creation failed: %s", createAdError.getDescription()));
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, createAdError.getDescription());
            } else {
                log(String.format("Banner Ad Created: %s", placementId));
                // no adInfo available for Moloco
                bannerAdLoader.adBiddingObject = adBiddingObject;
                // Banners have no show call that takes a listener, so the show listener must be
                // set here; without it no banner show, click or hide events reach this class.
                adBiddingObject.setAdShowListener(this);
                // The same object is load listener and show listener; on success onAdLoadSuccess
                // attaches the view through addBannerToView.
                adBiddingObject.load(waterfall.bid.adm, this);
            }
            return Unit.INSTANCE;
        });
    }

    // Showing
    @Override
    protected void showInterstitialAd(String placement) {
        // Fails with "sdk_error_null_obj" when no ad object or ad info is held, for example when a
        // load was never made or the create step failed.
        log(String.format("Showing Interstitial Ad: %s", placement));

        if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adInfoBidding != null) {
            // Show only runs when the SDK reports the ad loaded and the requested placement
            // matches the tracked one; show events then come back through this listener.
            if (interstitialAdLoader.adBiddingObject.isLoaded() && interstitialAdLoader.adInfoBidding.placement.equals(placement)) {
                interstitialAdLoader.adBiddingObject.show(this);
            } else {
                String reason;
                // Not-loaded takes precedence: if the ad is not loaded and the placement also
                // differs, the reason is "ad_not_ready", and "placement_mismatch" is reported only
                // for a loaded ad.
                if (!interstitialAdLoader.adBiddingObject.isLoaded()) {
                    reason = "ad_not_ready";
                } else {
                    reason = "placement_mismatch";
                }

                log(String.format("Failed to show interstitial Ad for placement: %s, reason: %s", placement, reason));
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, reason);
            }
        } else {
            log(String.format("Failed to show interstitial Ad for placement: %s, interstitialAdLoader Objects Missing", placement));
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "sdk_error_null_obj");
        }
    }

    /**
     * Mirrors showInterstitialAd for the rewarded loader, with the same precedence of
     * "ad_not_ready" over "placement_mismatch".
     */
    @Override
    protected void showRewardedAd(String placement) {
        log(String.format("Showing Rewarded Ad: %s", placement));

        if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding != null) {
            if (rewardedAdLoader.adBiddingObject.isLoaded() && rewardedAdLoader.adInfoBidding.placement.equals(placement)) {
                rewardedAdLoader.adBiddingObject.show(this);
            } else {
                String reason;
                if (!rewardedAdLoader.adBiddingObject.isLoaded()) {
                    reason = "ad_not_ready";
                } else {
                    reason = "placement_mismatch";
                }

                log(String.format("Failed to show rewarded Ad for placement: %s, %s", placement, reason));
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, reason);
            }
        } else {
            log(String.format("Failed to show rewarded Ad for placement: %s, rewardedAdLoader Objects Missing", placement));
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "sdk_error_null_obj");
        }
    }
    // endregion load/show Ad Types

    // region Banner supporting function
    /**
     * Sets banner position and adds to parent.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void addBannerToView() {
        // Called from onAdLoadSuccess; it does nothing once the banner has been destroyed or was
        // never created.
        if (bannerAdLoader.adBiddingObject == null) {
            return;
        }

        // Sized from 320 by 50 passed through UtilityClass.sizeToDevicePixels, and pinned to the
        // bottom centre of the activity's content.
        FrameLayout.LayoutParams adParams =
                new FrameLayout.LayoutParams(
                        UtilityClass.sizeToDevicePixels(unityActivity, 320),
                        UtilityClass.sizeToDevicePixels(unityActivity, 50),
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        View adView = bannerAdLoader.adBiddingObject;

        // A View can have only one parent, and Android throws if one that is already attached is
        // added again, so any existing parent is detached first. This lets a reloaded banner be
        // added again.
        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // addContentView overlays the banner on the activity's existing content instead of
        // replacing it.
        unityActivity.addContentView(adView, adParams);
    }
    // endregion banner supporting functions

    // region Privacy Settings Setup
    private void updatePrivacyPreferences(boolean state) {
        // The first and third settings always take opposite values and the middle one is left
        // null. For example, state true gives (TRUE, null, FALSE), and false gives (FALSE, null,
        // TRUE).
        Boolean consentState = state;
        Boolean opposite = !state;
        MolocoPrivacy.setPrivacy(
                new MolocoPrivacy.PrivacySettings(consentState, null, opposite)
        );
    }
    // endregion Privacy Settings Setup

    // region Internal Functionality
    /**
     * Updates currentBidToken when called via callback
     */
    private void updateBidToken() {
        // Runs asynchronously; currentBidToken changes only inside the callback, so readers may
        // still see the previous value.
        Moloco.getBidToken(mediationInfo, unityActivity.getApplicationContext(), (bidToken, bidTokenError) -> {

            // The token is replaced only when no error is reported; a failed fetch keeps the last
            // good token.
            if (bidTokenError == null) {
                // bid token fetch successful
                currentBidToken = bidToken;
                log("Successfully updated Moloco Bid Token");
            } else {
                log(String.format("Error getting bid token: %s", bidTokenError.getDescription()));
            }
        });
    }
    // endregion Internal Functions

    // region ID to Type
    private void updateAdUnitIDType(String placementId, String type) {
        // Called at the start of each load method, so the type is known before any SDK event for
        // that id can arrive.
        adUnitType.put(placementId, type);
    }

    private String getAdUnitType(String placementId) {
        // Ids that were never loaded map to "unknown", which matches no case in the event handlers
        // and sends them to their default logging branch.
        return adUnitType.getOrDefault(placementId, "unknown");
    }
    // endregion ID to Type
}
