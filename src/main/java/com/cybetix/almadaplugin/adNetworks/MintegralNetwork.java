/*
 * Adapts the Mintegral SDK to BaseAdNetwork so the plugin can initialise it, pass user consent,
 * and load, show and track interstitial, rewarded video and banner ads. Each load method takes a
 * waterfall entry and checks its type. A "bid" entry creates a bid handler fed with the bid
 * markup, and any other entry creates a plain handler that loads directly. The listeners built
 * here map each SDK event back to the loader callbacks. They match the event's unit id against the
 * stored waterfall info first and the bidding info second. Loader state lives in the base class,
 * and either init or setUserConsent creates the SDK object on first use.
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
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.Map;

/**
 * Mintegral ad network script
 */

public class MintegralNetwork extends BaseAdNetwork<MBNewInterstitialHandler, MBRewardVideoHandler, MBBannerView> {

    // stores the mintegral sdk for the time being
    private MBridgeSDK mintegralSDK;
    /**
     * Holds the listener from the latest loadBannerAd call. Each banner load builds a new one and
     * overwrites this field.
     */
    private BannerAdListener bannerListener;
    /**
     * The interstitial bid handler is kept here rather than in
     * interstitialAdLoader.adWaterfallObject. showInterstitialAd therefore checks this field for
     * the bidding path.
     */
    private MBBidNewInterstitialHandler interstitialAdBidding;
    /**
     * Rewarded bid handler, kept apart from rewardedAdLoader.adWaterfallObject in the same way as
     * the interstitial one. showRewardedAd checks it for the bidding path.
     */
    private MBBidRewardVideoHandler rewardedAdBidding;

    /**
     * Calls the base init first, so unityActivity and the recorded consent are set before the
     * posted Runnable reads them. Initialisation then runs asynchronously on the UI thread. The
     * outcome reaches the base class only through onAdNetworkInitialised or
     * onAdNetworkFailedToInitialise.
     */
    @Override
    public void init(Activity activity, String appId, String appKey) {
        super.init(activity, appId,appKey);

        // The work is posted to the activity's UI thread, so init returns before the SDK is
        // initialised. Callers must wait for the init callbacks before loading ads.
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlmadaLogger.getInstance().log("[MINTEGRAL] init mintegral. app Id: " + appId + " appKey: " + appKey);

                // The SDK object may already exist if setUserConsent ran before init. Both methods
                // create it only when the field is still null.
                if (mintegralSDK == null) {
                    mintegralSDK = MBridgeSDKFactory.getMBridgeSDK();
                }
                // set info from the consent recorded before init
                mintegralSDK.setUserPrivateInfoType(unityActivity.getApplicationContext(), "authority_all_info", userConsented ? 1 : 0);
                // Both consent flags are set before mintegralSDK.init, so the SDK starts with the
                // consent value already in place. A user who consented gives 1 and one who did not
                // gives 0.
                mintegralSDK.setConsentStatus(unityActivity.getApplicationContext(), userConsented ? 1 : 0);

                // The configuration map comes from the SDK itself, built from the same appId and
                // appKey passed into init.
                Map<String, String> map = mintegralSDK.getMBConfigurationMap(appId, appKey);
                // The init listener is the only place where this network reports success or
                // failure to the base class. Nothing else in this class marks it initialised.
                mintegralSDK.init(map, unityActivity, new SDKInitStatusListener() {
                    @Override
                    public void onInitSuccess() {
                        AlmadaLogger.getInstance().log("[MINTEGRAL] Initialised SDK");
                        // Notifies the base class of success, after which isInitialised() can
                        // become true. From then on setUserConsent pushes changes straight to the
                        // SDK.
                        onAdNetworkInitialised();
                    }

                    @Override
                    public void onInitFail(String error) {
                        // The base class is notified before the error is logged. The error string
                        // is passed through unchanged.
                        onAdNetworkFailedToInitialise(error);
                        AlmadaLogger.getInstance().log("[MINTEGRAL] Initialisation failed with error: " + error);
                    }
                });
            }
        });
    }

    @Override
    public String getSDKVersion() {
        // A fixed string returned as is, not read from the SDK at runtime.
        return "MAL_16.9.91";
    }

    @Override
    public String getBidderToken(String placementId) {
        // The token comes from BidManager for the activity. It does not depend on placementId, so
        // every placement gets the same value.
        return BidManager.getBuyerUid(unityActivity);
    }

    @Override
    public void setUserConsent(boolean userConsented, String gdprConsent) {

        // The base class records the consent first. init reads that stored userConsented value,
        // which is how consent given before initialisation still takes effect.
        super.setUserConsent(userConsented,gdprConsent);

        // Creates the SDK object here too, so a consent call made before init does not hit a null
        // field.
        if (mintegralSDK == null) {
            mintegralSDK = MBridgeSDKFactory.getMBridgeSDK();
        }
        // Before initialisation only the base class records consent. The Mintegral flags are
        // pushed from here only once the SDK is up. userConsented maps to 1 or 0, and the
        // gdprConsent string is not passed to Mintegral.
        if (isInitialised()) {
            mintegralSDK.setUserPrivateInfoType(unityActivity.getApplicationContext(), "authority_all_info", userConsented ? 1 : 0);
            mintegralSDK.setConsentStatus(unityActivity.getApplicationContext(), userConsented ? 1 : 0);
        }
    }

    @Override
    public void setBannersVisible(boolean visible){
        // Returns early when no banner view exists, so calling this before any banner load, or
        // after destroyBanner, does nothing.
        if (bannerAdLoader.adWaterfallObject == null && bannerAdLoader.adBiddingObject == null){
            return;
        }

        // Both views are updated when both exist, since either may be the one currently attached.
        // INVISIBLE hides the banner but keeps its layout space.
        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (bannerAdLoader.adWaterfallObject != null)
            bannerAdLoader.adWaterfallObject.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        }

    @Override
    public void destroyBanner(){
        // Nothing to release if neither banner exists, which makes repeated destroyBanner calls
        // harmless.
        if (bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null){
            return;
        }

        if (bannerAdLoader.adBiddingObject != null) {
            // Each view is released and its field set to null. Later calls to setBannersVisible
            // and addBannerToView then see no banner and return early.
            bannerAdLoader.adBiddingObject.release();
            bannerAdLoader.adBiddingObject = null;
        }

        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.release();
            bannerAdLoader.adWaterfallObject = null;
        }
    }

    /**
     * Builds a new listener on each call. Every event reads interstitialAdLoader at the time it
     * fires, not at creation, so it uses whichever ad info is stored then.
     */
    private NewInterstitialListener GetInterstitialAdListener(){
        return new NewInterstitialListener() {

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                // Events are dropped when no callbacks are registered. When neither stored info
                // matches the unit id, no callback fires.
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad resources load success: " + mBridgeIds.getUnitId());

                    // The waterfall info is checked before the bidding info. If both share the
                    // unit id, for example "u1", only the waterfall info is reported.
                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad resources load success: " + mBridgeIds.getUnitId());
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                    }

                }

            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMessage) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad resources load failed: " + errorMessage);
                if (interstitialAdLoader.interstitialAdCallbacks != null) {

                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, errorMessage);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, errorMessage);
                    }

                }
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // A show event triggers two callbacks, onInterstitialDidShow and then
                // onInterstitialImpressionDataLoaded, for the same ad info.
                AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad shown & impressed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {

                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);

                    }

                }
            }

            // The empty overrides satisfy the listener interface. These events produce no plugin
            // callback.
            @Override
           public void onVideoComplete(MBridgeIds mBridgeId) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            // Closing reports only onInterstitialClosed. The RewardInfo argument is ignored for
            // interstitials.
            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad closed");

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                    }

                }

            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMessage) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad failed to show: " + errorMessage);

                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, errorMessage);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, errorMessage);
                    }

                }
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Interstitial ad clicked");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                    } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                    }

                }
            }

            // Only onResourceLoadSuccess reports a load. This campaign event and the reward-close
            // event below are ignored.
            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

        };
    }

    /**
     * Builds a rewarded video listener that matches events the same way as the interstitial one:
     * waterfall info first, then bidding info, and nothing when neither matches.
     */
    private RewardVideoListener GetRewardVideoListener(){
        return new RewardVideoListener() {

            // The load is reported from onLoadSuccess. onVideoLoadSuccess further down does
            // nothing.
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad loaded");

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                    } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                    }
                }

            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMessage) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad load failed: " + errorMessage);

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, errorMessage);
                    } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, errorMessage);
                    }
                }
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad shown & impressed");
                // As with interstitials, showing fires onRewardedAdDidShow and then
                // onRewardedAdImpressionDataLoaded.
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                    } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                    }
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                // Both the reward and the close callbacks depend on callbacks being registered.
                // With none, the close is neither logged nor reported.
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    // The reward goes out only when the SDK reports a complete view, and it is
                    // sent before onRewardedAdDidClose. A user who skips early gets the close
                    // callback but no onRewardUser.
                    if (rewardInfo.isCompleteView()) {
                        AlmadaLogger.getInstance().log("[MINTEGRAL] RewardUser");
                        if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                            rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                        } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                            rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
                        }
                    }

                    AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad closed");

                    // The close callback fires whether or not the view was complete. It is matched
                    // separately from the reward call above.
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                    } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                    }
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String errorMessage) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad failed to show: " + errorMessage);

                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, errorMessage);
                    } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, errorMessage);
                    }
                }
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {

                AlmadaLogger.getInstance().log("[MINTEGRAL] RV ad Clicked");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                    }
                    else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(mBridgeIds.getUnitId())) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                    }
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {

            }

        };
    }

    /**
     * Builds the banner listener. Here the event's unit id is the receiver of equals, the reverse
     * of the other two listeners, so a null placementAdUnit gives false rather than throwing.
     */
    private BannerAdListener GetBannerAdListener(){
        return new BannerAdListener() {

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Banner ad loaded");
                if(bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adInfoWaterfall != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoWaterfall.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                    } else if (bannerAdLoader.adInfoBidding != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoBidding.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
                    }

                }
                // The banner is attached after every successful load, even when no callbacks are
                // registered or no stored info matches the unit id.
                addBannerToView();
            }

            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String errorMessage) {
                // failures from auto refresh are not reported as load failures
                if(isAutoRefreshError(errorMessage)) return;

                // Reached only for errors that isAutoRefreshError rejected. The failure is logged
                // only when an ad info matches.
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adInfoWaterfall != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoWaterfall.placementAdUnit)) {
                        AlmadaLogger.getInstance().log("[MINTEGRAL] banner ad failed to load: " + bannerAdLoader.adInfoWaterfall.placementAdUnit);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, errorMessage);
                    } else if (bannerAdLoader.adInfoBidding != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoBidding.placementAdUnit)) {
                        AlmadaLogger.getInstance().log("[MINTEGRAL] banner ad failed to load: " + bannerAdLoader.adInfoBidding.placementAdUnit);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, errorMessage);
                    }

                }
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Banner ad clicked");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adInfoWaterfall != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoWaterfall.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                    } else if (bannerAdLoader.adInfoBidding != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoBidding.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                    }

                }
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {

            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {

            }

            // The banner impression event drives both onBannerAdDidShow and
            // onBannerAdImpressionDataLoaded, in that order.
            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                AlmadaLogger.getInstance().log("[MINTEGRAL] Banner ad impressed");
                if (bannerAdLoader.bannerAdCallbacks != null) {

                    if (bannerAdLoader.adInfoWaterfall != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoWaterfall.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                    } else if (bannerAdLoader.adInfoBidding != null && mBridgeIds.getUnitId().equals(bannerAdLoader.adInfoBidding.placementAdUnit)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                    }
                }
            }
        };
    }

    /**
     * Both substrings must appear. A message containing only "auto refresh fail" returns false and
     * is reported as a normal load failure, and a null message also returns false.
     */
    private boolean isAutoRefreshError(String errorMessage){
        return errorMessage != null && errorMessage.contains("auto refresh fail") && errorMessage.contains("unitId status is pause or stop");
    }

    @Override
    protected void addBannerToView() {
        if (bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null){
            return;
        }

        // The banner is laid out at 320 by 50, passed through UtilityClass.sizeToDevicePixels, and
        // anchored bottom-centre over the activity content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50) , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // currentAdIsBidding chooses which of the two stored views is attached. The other one, if
        // present, is left where it is.
        View banner = bannerAdLoader.currentAdIsBidding ? bannerAdLoader.adBiddingObject : bannerAdLoader.adWaterfallObject;

        // A View that already has a parent cannot be added again; Android throws
        // IllegalStateException. Detaching it first lets this method run after each load without
        // error.
        if (banner.getParent() != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }

        // addContentView places the banner above the existing content. Each call adds the view
        // again after the detach above, so it never appears twice.
        unityActivity.addContentView(banner, params);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // The type string selects the path. Only the exact value "bid" uses the bid handler and
        // waterfall.bid.adm, and any other type loads as a plain waterfall handler.
        if (waterfall.type.equals("bid"))
        {
            // A new bid handler replaces the previous one on every bid load. Only the latest is
            // kept for showInterstitialAd.
            interstitialAdBidding = new MBBidNewInterstitialHandler(unityActivity, waterfall.config.GetId(),waterfall.config.GetUnitId());
            interstitialAdBidding.setInterstitialVideoListener(GetInterstitialAdListener());
            // The listener is registered before loading, so load success or failure from this
            // request reaches the plugin callbacks.
            interstitialAdBidding.loadFromBid(waterfall.bid.adm);
        }
        else
        {
            // The plain handler is stored in the loader's adWaterfallObject, which
            // showInterstitialAd checks first.
            interstitialAdLoader.adWaterfallObject = new MBNewInterstitialHandler(unityActivity, waterfall.config.GetId(),waterfall.config.GetUnitId());
            interstitialAdLoader.adWaterfallObject.setInterstitialVideoListener(GetInterstitialAdListener());
            interstitialAdLoader.adWaterfallObject.load();
        }

    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
        // Same split as for interstitials. A "bid" type reads waterfall.bid.adm, and other types
        // call load() with no markup.
        if (waterfall.type.equals("bid"))
        {
            rewardedAdBidding = new MBBidRewardVideoHandler(unityActivity, waterfall.config.GetId(),waterfall.config.GetUnitId());
            rewardedAdBidding.setRewardVideoListener(GetRewardVideoListener());
            rewardedAdBidding.loadFromBid(waterfall.bid.adm);
        }
        else
        {
            // The new handler overwrites the loader's previous waterfall object, so only the most
            // recent one can be shown.
            rewardedAdLoader.adWaterfallObject = new MBRewardVideoHandler(unityActivity, waterfall.config.GetId(), waterfall.config.GetUnitId());
            rewardedAdLoader.adWaterfallObject.setRewardVideoListener(GetRewardVideoListener());
            rewardedAdLoader.adWaterfallObject.load();
        }

    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall) {
        // Both banner paths build the view the same way and differ only in the field they fill and
        // in loadFromBid versus load.
        if (waterfall.type.equals("bid")) {

            bannerAdLoader.adBiddingObject = new MBBannerView(unityActivity);
            // The refresh time and size are set before init, and init receives the ids from the
            // waterfall config before any load call.
            bannerAdLoader.adBiddingObject.setRefreshTime(0);
            bannerAdLoader.adBiddingObject.init( new BannerSize(4, 0, 0), waterfall.config.GetId(),waterfall.config.GetUnitId());
            // The listener is replaced on every banner load and attached before loading, so its
            // success callback can attach the view through addBannerToView.
            bannerListener = GetBannerAdListener();
            bannerAdLoader.adBiddingObject.setBannerAdListener(bannerListener);
            bannerAdLoader.adBiddingObject.loadFromBid(waterfall.bid.adm);

        }
        else{

            bannerAdLoader.adWaterfallObject = new MBBannerView(unityActivity);
            bannerAdLoader.adWaterfallObject.setRefreshTime(0);
            bannerAdLoader.adWaterfallObject.init( new BannerSize(4, 0, 0), waterfall.config.GetId(),waterfall.config.GetUnitId());
            bannerListener = GetBannerAdListener();
            bannerAdLoader.adWaterfallObject.setBannerAdListener(bannerListener);
            bannerAdLoader.adWaterfallObject.load();

        }
    }

    /**
     * Show order: first the waterfall handler if its info matches placementID, then the bid
     * handler if the bidding info matches. Otherwise a failure callback is sent, but only when one
     * of the stored infos matches.
     */
    @Override
    protected void showInterstitialAd(String placementID) {
        AlmadaLogger.getInstance().log("[MINTEGRAL] INT placementID " + placementID);
        if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(placementID))
        {
          interstitialAdLoader.adWaterfallObject.show();
        }
        else if (interstitialAdBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(placementID))
        {
            interstitialAdBidding.showFromBid();

        }
        else
        {
            // If placementID matches neither stored info, for example "x" against stored "a" and
            // "b", only the log line above is produced and no failure callback fires.
            if (interstitialAdLoader.interstitialAdCallbacks != null) {

                if (interstitialAdLoader.adInfoWaterfall != null && interstitialAdLoader.adInfoWaterfall.placementAdUnit.equals(placementID)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, "placement not found " + placementID);
                } else if (interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placementAdUnit.equals(placementID)) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "placement not found " + placementID);
                }

            }
        }


    }

    /**
     * Follows the same order as showInterstitialAd: waterfall handler, then bid handler, then a
     * failure report.
     */
    @Override
    protected void showRewardedAd(String placementID) {
        AlmadaLogger.getInstance().log("[MINTEGRAL] RV placementID " + placementID);
        if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(placementID))
        {
            rewardedAdLoader.adWaterfallObject.show();
        }
        else if (rewardedAdBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(placementID))
        {
            rewardedAdBidding.showFromBid();
        }
        else
        {
            // A failure is reported only when a stored ad info matches placementID. An unknown
            // placement produces no callback.
            if (rewardedAdLoader.rewardedAdCallbacks != null) {

                if (rewardedAdLoader.adInfoWaterfall != null && rewardedAdLoader.adInfoWaterfall.placementAdUnit.equals(placementID)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, "placement not found " + placementID);
                } else if (rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placementAdUnit.equals(placementID)) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "placement not found " + placementID);
                }

            }
        }
    }

    /**
     * Returns the config unit id, the same value passed as the last argument when each handler or
     * banner is created.
     */
    @Override
    public String getPlacementID(AdResponseData.Waterfall waterfall) {
        return waterfall.config.GetUnitId();
    }

}
