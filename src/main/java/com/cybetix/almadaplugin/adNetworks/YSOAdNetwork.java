/*
 * Connects the YSO Network SDK to the plugin's shared ad-network base, covering interstitial,
 * rewarded and banner ads served from bid markup. init starts the SDK only when it is not already
 * started, and reports the outcome to the base class. Each load method checks that the SDK is
 * running, passes the waterfall's placement id and bid markup to the SDK, and maps the returned
 * error value to loaded or failed callbacks on the matching loader. Banners are shown straight
 * after loading. The view the SDK hands back is stored in bannerAdLoader.adBiddingObject, and
 * addBannerToView, setBannersVisible and destroyBanner all act on that shared reference.
 * Interstitial and rewarded ads are shown only when the caller asks, by placement id.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.ysocorp.ysonetwork.YNManager;
import com.ysocorp.ysonetwork.YsoNetwork;
import com.ysocorp.ysonetwork.enums.YNEnumActionError;

/**
 * The third type argument is View because the banner object kept by the base loader is the View
 * that the SDK's display callback supplies.
 */
public class YSOAdNetwork extends BaseAdNetwork<Void, Void, View> {

  @Override
  public void init(Activity activity, String appId, String appServerURL) {
    // The base setup runs before the SDK check, so it has happened before either initialisation
    // callback below fires.
    super.init(activity, appId, appServerURL);

    // When the SDK is already running, this only logs, and neither onAdNetworkInitialised nor
    // onAdNetworkFailedToInitialise is called.
    if (!YsoNetwork.isInitialize()) {
      try {
        YsoNetwork.initialize(activity.getApplication());
        log("Network Adapter SDK " + YsoNetwork.getSdkVersion() + " initialized");
        onAdNetworkInitialised();
      } catch (Exception e) {
        // Any exception from SDK startup becomes a failure report whose message includes the
        // exception text.
        String errorMsg = "Error initializing YSO Network: " + e.getMessage();
        log(errorMsg);
        onAdNetworkFailedToInitialise(errorMsg);
      }
    } else {
      log("Network already initialized");
    }

  }

  @Override
  protected void addBannerToView() {

    // Nothing can be attached until a banner has been displayed, or once destroyBanner or a failed
    // show has cleared the reference.
    if (bannerAdLoader.adBiddingObject == null) return;

    // An Android view can have only one parent, so the banner is detached from any previous
    // container before being added again; otherwise addContentView would throw.
    if (bannerAdLoader.adBiddingObject.getParent() != null && bannerAdLoader.adBiddingObject.getParent() instanceof ViewGroup) {
      ((ViewGroup) (bannerAdLoader.adBiddingObject.getParent())).removeView(bannerAdLoader.adBiddingObject);
    }

    // The banner gets a fixed 320 by 50 size, converted to device pixels by UtilityClass, and is
    // anchored to the bottom centre of the screen.
    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
        UtilityClass.sizeToDevicePixels(unityActivity, 320),
        UtilityClass.sizeToDevicePixels(unityActivity, 50),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
    );

    // addContentView places the banner on top of the activity's existing content instead of
    // replacing it.
    unityActivity.addContentView(bannerAdLoader.adBiddingObject, adParams);
  }

  @Override
  protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
    log("Loading interstitial ad for placement: " + waterfall.config.GetId());

    // A load made before initialisation fails at once, using the same false flag and callback as
    // an SDK load error.
    if (!YsoNetwork.isInitialize()) {
      log("Interstitial ad load failed: not Initialised");
      if (interstitialAdLoader.interstitialAdCallbacks != null) {
        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "not Initialised");
      }
      return;
    }

    // Success depends only on the error being None; for any other value, its name becomes the
    // failure reason passed on.
    YsoNetwork.interstitialLoad(waterfall.config.GetId(), waterfall.bid.adm, error -> {
      if (error == YNEnumActionError.None) {
        log("Interstitial ad loaded successfully");
        if (interstitialAdLoader.interstitialAdCallbacks != null) {
          interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
        }
      } else {
        log("Interstitial ad load failed: " + error);
        if (interstitialAdLoader.interstitialAdCallbacks != null) {
          interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, error.toString());
        }
      }
    });
  }

  @Override
  protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
    log("Loading rewarded ad for placement: " + waterfall.config.GetId());

    // Same guard as for interstitials, so a rewarded load never reaches the SDK before
    // initialisation.
    if (!YsoNetwork.isInitialize()) {
      log("Rewarded ad load failed: not Initialised");
      if (rewardedAdLoader.rewardedAdCallbacks != null) {
        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, "not Initialised");
      }
      return;
    }

    YsoNetwork.rewardedLoad(waterfall.config.GetId(), waterfall.bid.adm, error -> {
      if (error == YNEnumActionError.None) {
        log("Rewarded ad loaded successfully");
        if (rewardedAdLoader.rewardedAdCallbacks != null) {
          rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
        }
      } else {
        log("Rewarded ad load failed: " + error);
        if (rewardedAdLoader.rewardedAdCallbacks != null) {
          rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, error.toString());
        }
      }
    });
  }

  @Override
  protected void loadBannerAd(AdResponseData.Waterfall waterfall) {
    log("Loading banner ad for placement: " + waterfall.config.GetId());

    // Same early failure path as the other ad types, reported through the banner callbacks.
    if (!YsoNetwork.isInitialize()) {
      log("Banner ad load failed: not Initialised");
      if (bannerAdLoader.bannerAdCallbacks != null) {
        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "not Initialised");
      }
      return;
    }

    YsoNetwork.bannerLoad(waterfall.config.GetId(), waterfall.bid.adm, error -> {
      if (error == YNEnumActionError.None) {
        log("Banner ad loaded successfully");
        if (bannerAdLoader.bannerAdCallbacks != null) {
          bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
        }
        // Unlike interstitial and rewarded ads, a banner is shown as soon as it loads, with no
        // separate show request.
        ShowBanner(waterfall.config.GetId());
      } else {
        log("Banner ad load failed: " + error);
        if (bannerAdLoader.bannerAdCallbacks != null) {
          bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, error.toString());
        }
      }
    });
  }

  @Override
  protected void showInterstitialAd(String placementId) {
    log("Showing interstitial ad for placement: " + placementId);

    // The ActionDisplay listener turns SDK display events into interstitial callbacks, and the
    // current activity hosts the ad.
    YsoNetwork.interstitialShow(placementId, new YNManager.ActionDisplay() {
      @Override
      public void onDisplay(View view) {
        log("Interstitial ad displayed");
        if (interstitialAdLoader.interstitialAdCallbacks != null) {
          // Display and impression are reported together, one after the other, when the SDK
          // displays the ad.
          interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
          interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
        }
      }

      @Override
      public void onClick() {
        log("Interstitial ad clicked");
        if (interstitialAdLoader.interstitialAdCallbacks != null) {
          interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
        }
      }

      @Override
      public void onClose(boolean isSuccess, boolean isRewarded) {
        // isSuccess separates a normal close from a failed show. The failure reason is always the
        // fixed string "sdk_error", and isRewarded is ignored for interstitials.
        if (isSuccess) {
          log("Interstitial ad closed successfully");
          if (interstitialAdLoader.interstitialAdCallbacks != null) {
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
          }
        } else {
          log("Interstitial ad failed to display");
          if (interstitialAdLoader.interstitialAdCallbacks != null) {
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "sdk_error");
          }
        }
      }
    }, unityActivity);
  }

  @Override
  protected void showRewardedAd(String placementId) {
    log("Showing rewarded ad for placement: " + placementId);

    YsoNetwork.rewardedShow(placementId, new YNManager.ActionDisplay() {
      @Override
      public void onDisplay(View view) {
        log("Rewarded ad displayed");
        if (rewardedAdLoader.rewardedAdCallbacks != null) {
          rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
          rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
        }
      }

      @Override
      public void onClick() {
        log("Rewarded ad clicked");
        if (rewardedAdLoader.rewardedAdCallbacks != null) {
          rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
        }
      }

      @Override
      public void onClose(boolean isSuccess, boolean isRewarded) {
        if (isSuccess) {
          log("Rewarded ad closed");
          // The reward is reported before the close callback, and only when the ad both closed
          // successfully and flagged a reward. For example, success true with rewarded false gives
          // a close but no reward.
          if (isRewarded) {
            log("User earned reward");
            if (rewardedAdLoader.rewardedAdCallbacks != null) {
              rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
            }
          }
          if (rewardedAdLoader.rewardedAdCallbacks != null) {
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
          }
        } else {
          log("Rewarded ad failed to display");
          if (rewardedAdLoader.rewardedAdCallbacks != null) {
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "sdk_error");
          }
        }
      }
    }, unityActivity);
  }

  @Override
  public void setBannersVisible(final boolean visible) {
    // This does nothing until a banner view exists. GONE hides the banner and also frees its
    // layout space.
    if (bannerAdLoader.adBiddingObject == null) return;
    bannerAdLoader.adBiddingObject.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void ShowBanner(String placementId) {
    log("Showing banner ad for placement: " + placementId);

    YsoNetwork.bannerShow(placementId, new YNManager.ActionDisplay() {
      @Override
      public void onDisplay(View view) {
        log("Banner ad displayed");
        // This stored view is what the attach, visibility and destroy methods work on, and each
        // new display replaces it.
        bannerAdLoader.adBiddingObject = view;

        if (bannerAdLoader.bannerAdCallbacks != null) {
          bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
          bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
        }

        // The banner is attached to the screen only after the show and impression callbacks have
        // run.
        addBannerToView();
      }

      @Override
      public void onClick() {
        log("Banner ad clicked");
        if (bannerAdLoader.bannerAdCallbacks != null) {
          bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
        }
      }

      @Override
      public void onClose(boolean isSuccess, boolean isRewarded) {
        // A successful close needs no action for banners. A failed show clears the stored view, so
        // later visibility and attach calls do nothing.
        if (!isSuccess) {
          log("Banner ad failed to display");
          bannerAdLoader.adBiddingObject = null;
          if (bannerAdLoader.bannerAdCallbacks != null) {
            bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToShow(bannerAdLoader.adInfoBidding, "sdk_error");
          }
        }
      }
    }, unityActivity);
  }

  @Override
  public void destroyBanner() {
    log("Destroying banner ad");
    if (bannerAdLoader.adBiddingObject != null) {
      // The banner is hidden, detached from its parent, then forgotten, so a second destroyBanner
      // call only logs.
      bannerAdLoader.adBiddingObject.setVisibility(View.GONE);

      if (bannerAdLoader.adBiddingObject.getParent() != null && bannerAdLoader.adBiddingObject.getParent() instanceof ViewGroup) {
        ((ViewGroup) (bannerAdLoader.adBiddingObject.getParent())).removeView(bannerAdLoader.adBiddingObject);
      }

      bannerAdLoader.adBiddingObject = null;
    }
  }

  @Override
  public String getSDKVersion() {
    return YsoNetwork.getSdkVersion();
  }

  @Override
  public String getBidderToken(String placementId){
    // The bidder token does not depend on placementId; the same SDK signal is returned for every
    // placement.
    return YsoNetwork.getSignal();
  }

}
