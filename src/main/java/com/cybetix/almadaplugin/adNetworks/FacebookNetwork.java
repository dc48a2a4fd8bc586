/*
 * Adapts the Audience Network SDK from com.facebook.ads to the plugin's BaseAdNetwork. It loads
 * interstitial, rewarded and fixed-height banner ads from a bid waterfall entry and turns SDK
 * listener events into the plugin's callback interfaces. init must run first; it sets data
 * options, the optional test mode and SDK initialisation, whose result arrives in onInitialized.
 * Each load method stores a new SDK object in the matching loader's adBiddingObject and registers
 * this class as its listener, so all three formats share onAdLoaded, onError, onAdClicked and
 * onLoggingImpression. Those shared callbacks tell formats apart by comparing the ad's placement
 * id with each loader's adInfoBidding.placement, checking interstitial, then rewarded, then
 * banner.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is both the init listener and the listener for every ad it loads, so per-format
 * state is read from the three loaders inherited from the base class rather than from the Ad
 * passed to each callback.
 */
public class  FacebookNetwork extends BaseAdNetwork<InterstitialAd, RewardedVideoAd, AdView> implements AudienceNetworkAds.InitListener, InterstitialAdListener, RewardedVideoAdListener {
    @Override
    public void init(Activity unityActivity, String appId, String appKey)
    {
        // Base setup runs before any SDK configuration below.
        super.init(unityActivity, appId, appKey);

        // Data processing options are configured ahead of SDK initialisation, with one option
        // string and two numeric arguments passed as given.
        AdSettings.setDataProcessingOptions(new String[]{"LDU"},0,0);

        // In test mode the SDK is marked as a debug build, and only this device's advertising id
        // is registered as a test device.
        if(AdNetworksManager.getInstance().IsTestMode)
        {
            AdSettings.setDebugBuild(true);

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(DeviceUtils.getDeviceIFA(unityActivity.getApplicationContext()));
            AdSettings.addTestDevices(testDeviceIds);
        }

        // The init result is delivered to onInitialized through this listener, and the request is
        // tagged with a mediation service name.
        AudienceNetworkAds.buildInitSettings(unityActivity.getApplicationContext())
                .withInitListener(this)
                .withMediationService("Cybetix")
                .initialize();    }

    @Override
    public String getBidderToken(String placement) {

        // The placement argument is ignored, so every placement gets a token drawn from the same
        // application context.
        return BidderTokenProvider.getBidderToken(unityActivity.getApplicationContext());
    }

    @Override
    public String getSDKVersion()
    {
        // A fixed string is returned rather than a value read from the SDK at runtime.
        return "6.20.0";
    }

    @Override
    protected void addBannerToView()
    {
        // These params pin the banner to the bottom centre at its wrapped size, laid over the
        // activity's existing content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams. WRAP_CONTENT, FrameLayout.LayoutParams. WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

        //check if we have a banner placed in storage
        if(bannerAdLoader.adBiddingObject == null)
        {
            // There is no banner, either because none was loaded or because destroyBanner cleared
            // it, so there is nothing to add.
            return;
        }

        //don't add banner twice
        if(bannerAdLoader.adBiddingObject.getParent() != null && bannerAdLoader.adBiddingObject.getParent() instanceof ViewGroup )
        {
            ((ViewGroup)bannerAdLoader.adBiddingObject.getParent()).removeView(bannerAdLoader.adBiddingObject);
        }

        // An Android view that already has a parent cannot be added again, so the check above
        // detaches it first; addContentView then places it over the current content.
        unityActivity.addContentView(bannerAdLoader.adBiddingObject, params);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall)
    {

        // The placement id comes from the waterfall config and must equal adInfoBidding.placement
        // for the shared callbacks to route events back to the interstitial loader. The bid markup
        // adm ties this load to the winning bid.
        interstitialAdLoader.adBiddingObject = new InterstitialAd(unityActivity.getApplicationContext(), waterfall.config.GetId());
        interstitialAdLoader.adBiddingObject.loadAd(
                interstitialAdLoader.adBiddingObject.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(waterfall.bid.adm)
                        .build());
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall)
    {
        // Routing works as for interstitials: the config id must match
        // rewardedAdLoader.adInfoBidding.placement, or load and error events fall to the "no type
        // found" branches.
        rewardedAdLoader.adBiddingObject = new RewardedVideoAd(unityActivity.getApplicationContext(), waterfall.config.GetId());
        rewardedAdLoader.adBiddingObject.loadAd(
                rewardedAdLoader.adBiddingObject.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(waterfall.bid.adm)
                        .build());
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall)
    {
        //check if we have a banner
        if(waterfall == null)
        {
            // A null waterfall is reported as a load failure using the loader's current
            // adInfoBidding, and any banner already held is kept.
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "Null AdResponseData.Waterfall");
            }
            return;
        }

        // A banner still held is destroyed before its replacement.
        destroyBanner();
        // The banner is always the 50-dp-high size. It is built on the application context and is
        // only attached to the activity later, by addBannerToView from onAdLoaded.
        bannerAdLoader.adBiddingObject = new AdView(unityActivity.getApplicationContext(), waterfall.config.GetId(), AdSize.BANNER_HEIGHT_50);
        bannerAdLoader.adBiddingObject.loadAd(
                bannerAdLoader.adBiddingObject.buildLoadAdConfig()
                        .withAdListener(this)
                        .withBid(waterfall.bid.adm)
                        .build());
    }

    @Override
    protected void showInterstitialAd(String placement)
    {
        if(interstitialAdLoader.adBiddingObject != null) {
            // show is called only when an ad object exists; otherwise nothing happens and no
            // callback fires. The placement argument is not used.
            interstitialAdLoader.adBiddingObject.show();
        }
    }

    @Override
    protected void showRewardedAd(String placement)
    {
        if (rewardedAdLoader.adBiddingObject != null) {
            // As with interstitials, a missing ad object makes this a silent no-op.
            rewardedAdLoader.adBiddingObject.show();
        }
    }


    @Override
    public void setBannersVisible(boolean isVisible)
    {
        if(bannerAdLoader.adBiddingObject == null)
        {
            return;
        }
        // INVISIBLE hides the banner but keeps its layout space and its place in the view tree, so
        // showing it again needs no reload or re-add.
        bannerAdLoader.adBiddingObject.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void destroyBanner()
    {
        if(bannerAdLoader.adBiddingObject != null)
        {
            // The field is cleared, so later visibility or add calls do not act on this destroyed
            // view.
            bannerAdLoader.adBiddingObject.destroy();
            bannerAdLoader.adBiddingObject = null;
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult)
    {
        // Success and failure are handed to the base class hooks, and the SDK message is logged in
        // both cases.
        if (initResult.isSuccess())
        {
            onAdNetworkInitialised();
        }
        else
        {
            onAdNetworkFailedToInitialise(initResult.getMessage());
        }

        AlmadaLogger.getInstance().log("[FACEBOOK] Init Success: " + initResult.getMessage());
    }

    @Override
    public void onInterstitialDisplayed(Ad ad)
    {
        AlmadaLogger.getInstance().log("[FACEBOOK] Interstitial ad displayed");

        if(interstitialAdLoader.interstitialAdCallbacks != null)
        {
            // The show and impression callbacks both fire from the display event, in that order,
            // because onLoggingImpression has no interstitial branch.
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad)
    {
        AlmadaLogger.getInstance().log("[FACEBOOK] Interstitial ad dismissed.");
        if(interstitialAdLoader.interstitialAdCallbacks != null)
        {
            // Only the close is reported here; the interstitial object stays in the loader.
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError)
    {
        // Ad error callback

        if(interstitialAdLoader.adInfoBidding != null && ad.getPlacementId().equals(interstitialAdLoader.adInfoBidding.placement))
        {
            // Branch order decides the format. If two loaders held the same placement, the
            // interstitial branch would take the event first, then rewarded, then banner, and a
            // loader whose adInfoBidding is null is skipped.
            AlmadaLogger.getInstance().log("[FACEBOOK] On Int ad failed to load!" + ad.getPlacementId() + " Error: " + adError.getErrorMessage());

            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, adError.getErrorMessage());
            }


        }
        else if(rewardedAdLoader.adInfoBidding != null && ad.getPlacementId().equals(rewardedAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Reward ad failed to load!" + ad.getPlacementId() + " Error: " + adError.getErrorMessage());

            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, adError.getErrorMessage());
            }

        }
        else if(bannerAdLoader.adInfoBidding != null && ad.getPlacementId().equals(bannerAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Banner ad failed to load!" + ad.getPlacementId() + " Error: " + adError.getErrorMessage());

            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, adError.getErrorMessage());
            }
        }
        else
        {
            // An error whose placement matches no loader is only logged, and no callback fires.
            AlmadaLogger.getInstance().log("[FACEBOOK] Ad failed to load but no type found!!!!" + ad.getPlacementId());
        }
    }

    @Override
    public void onAdLoaded(Ad ad)
    {
        // Ad Loaded Callback, Ad Is ready to be shown

        if(interstitialAdLoader.adInfoBidding != null && ad.getPlacementId().equals(interstitialAdLoader.adInfoBidding.placement))
        {
            // Load events are routed with the same placement comparison and branch order as
            // onError.
            AlmadaLogger.getInstance().log("[FACEBOOK] On Int ad is loaded and ready to be displayed!" + ad.getPlacementId());
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
            }
        }
        else if(rewardedAdLoader.adInfoBidding != null && ad.getPlacementId().equals(rewardedAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Reward ad is loaded and ready to be displayed!" + ad.getPlacementId());

            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
            }

        }
        else if(bannerAdLoader.adInfoBidding != null && ad.getPlacementId().equals(bannerAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Banner ad is loaded and ready to be displayed!" + ad.getPlacementId());
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
            }
            // The banner is added to the activity only after listeners have heard of the load.
            addBannerToView();
        }
        else
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] Ad Loaded but no type found!!!!" + ad.getPlacementId());
        }
    }

    @Override
    public void onAdClicked(Ad ad)
    {
        // Ad click callback
        if(interstitialAdLoader.adInfoBidding != null && ad.getPlacementId().equals(interstitialAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Int ad is clicked!" + ad.getPlacementId());
            if(interstitialAdLoader.interstitialAdCallbacks != null)
            {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
            }
        }
        else if(rewardedAdLoader.adInfoBidding != null && ad.getPlacementId().equals(rewardedAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Reward ad is clicked!" + ad.getPlacementId());

            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
            }
        }
        else if(bannerAdLoader.adInfoBidding != null && ad.getPlacementId().equals(bannerAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Banner ad is clicked!" + ad.getPlacementId());
            // A click re-runs addBannerToView, which detaches and re-adds the same view, before
            // the click callback fires.
            addBannerToView();

            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
            }
        }
        else
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] Ad is Clicked but no type found!!!!" + ad.getPlacementId());
        }
    }

    @Override
    public void onLoggingImpression(Ad ad)
    {
        // Ad impression logged callback

        if(rewardedAdLoader.adInfoBidding != null && ad.getPlacementId().equals(rewardedAdLoader.adInfoBidding.placement))
        {
            // Rewarded and banner impressions arrive only through this callback, and each sends
            // its show and impression-data callbacks together, in that order.
            AlmadaLogger.getInstance().log("[FACEBOOK] On Reward ad displayed!" + ad.getPlacementId());
            if(rewardedAdLoader.rewardedAdCallbacks != null)
            {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
            }
        }
        else if(bannerAdLoader.adInfoBidding != null && ad.getPlacementId().equals(bannerAdLoader.adInfoBidding.placement))
        {
            AlmadaLogger.getInstance().log("[FACEBOOK] On Banner ad displayed!" + ad.getPlacementId());
            if(bannerAdLoader.bannerAdCallbacks != null)
            {
                bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
            }
        }
        else
        {
            // Interstitial impressions land here because there is no interstitial branch; their
            // callbacks were already sent from onInterstitialDisplayed.
            AlmadaLogger.getInstance().log("[FACEBOOK] Ad onLoggingImpression but no type found!!!!" + ad.getPlacementId());

        }
    }

    /**
     * The reward is granted here, once the video has played to its end.
     */
    @Override
    public void onRewardedVideoCompleted()
    {
        // This callback carries no Ad argument, so the reward is reported with whatever
        // adInfoBidding the rewarded loader holds at that moment.
        AlmadaLogger.getInstance().log("[FACEBOOK] Rewarded ad Video complete!");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
        {
            rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
        }
    }


    @Override
    public void onRewardedVideoClosed()
    {
        // As with completion, the close is tied to the rewarded loader's current adInfoBidding,
        // not to a specific ad object.
        AlmadaLogger.getInstance().log("[FACEBOOK] Rewarded ad closed");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
        {
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
        }
    }
}
