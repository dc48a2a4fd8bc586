/*
 * Connects the Nefta SDK to BaseAdNetwork for ads loaded from bid responses. init creates the
 * plugin and points its event delegates at private handlers. Each handler logs the event, then
 * checks placement._type to pass it to the interstitial, rewarded or banner loader's callbacks,
 * tagged with that loader's adInfoBidding. Loads pass the waterfall entry's config id and bid
 * response to the plugin. getBidderToken extracts the Nefta section of the plugin's partial bid
 * request. The bannerLoadCalled flag links loadBannerAd to the later OnLoad or OnLoadFail, so only
 * banners this class requested are positioned, reported and shown.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.nefta.sdk.BidResponse;
import com.nefta.sdk.NeftaPlugin;
import com.nefta.sdk.Placement;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Extends the raw BaseAdNetwork type, so the loader fields are used without type arguments.
 */
public class NeftaNetwork extends BaseAdNetwork {
    /**
     * Null until init runs; every other method uses it directly, so init must come first.
     */
    private NeftaPlugin plugin;
    /**
     * Set by loadBannerAd and cleared when a banner load finishes, whether it succeeded or failed.
     */
    private boolean bannerLoadCalled;

    @Override
    public void init(Activity unityActivity, String appId, String appKey) {
        super.init(unityActivity, appId, appKey);

        // Unlike the ironSource adapter, Nefta is started with appId and ignores appKey.
        plugin = NeftaPlugin.Init(unityActivity.getApplicationContext(), appId);
        // All delegates are assigned right after Init and before ads are enabled.
        plugin.OnReady = this::OnReady;
        plugin.OnBid = this::OnBid;
        plugin.OnLoadStart = this::OnStartLoad;
        plugin.OnLoadFail = this::OnLoadFail;
        plugin.OnLoad = this::OnLoad;
        plugin.OnShow = this::OnShow;
        plugin.OnClick = this::OnClick;
        plugin.OnReward = this::OnReward;
        plugin.OnClose = this::OnClose;

        plugin.EnableAds(true);
        plugin.PrepareRenderer(unityActivity);
    }

    private void OnReward(Placement placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Rewarded: " + placement._type);
        // Only rewarded video placements grant a reward; any other type is just logged.
        if(placement._type == Placement.Types.RewardedVideo) {
            if(rewardedAdLoader.rewardedAdCallbacks != null)
                rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
        }
    }

    private void OnClick(Placement placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Clicked: " + placement._type);
        // Clicks on placement types other than these three are only logged.
        if(placement._type == Placement.Types.Interstitial) {
            if(interstitialAdLoader.interstitialAdCallbacks != null)
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
        } else if(placement._type == Placement.Types.RewardedVideo) {
            if(rewardedAdLoader.rewardedAdCallbacks != null)
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
        } else if(placement._type == Placement.Types.Banner) {
            if(bannerAdLoader.bannerAdCallbacks != null)
                bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
        }
    }

    private void OnReady(HashMap<String, Placement> placements)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Init Success: " + adNetworkName);
        // If no initialisation callbacks are attached, the network is not marked initialised and
        // the event is only logged. The placements map is not read.
        if(adNetworkInitialisationHandler.adNetworkInitialisationCallbacks != null)
            onAdNetworkInitialised();
    }

    private void OnBid(Placement placement, BidResponse response)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Bid: " + placement._type);
        // Only a missing bid response is handled here, reported as a load failure with a fixed
        // message. A non-null response is ignored because the load is driven by
        // LoadWithBidResponse.
        if (response == null) {
            AlmadaLogger.getInstance().log("[NEFTA] Bid Response is null");
            switch (placement._type) {
                case Interstitial:
                    if(interstitialAdLoader.interstitialAdCallbacks != null)
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "Null bid Token");
                    break;

                case RewardedVideo:
                    if(rewardedAdLoader.rewardedAdCallbacks != null)
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, "Null bid Token");
                    break;

                case Banner:
                    if(bannerAdLoader.bannerAdCallbacks != null)
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "Null bid Token");
                    break;
            }
        }
    }

    private void OnStartLoad(Placement placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Load started: " + placement._type);
    }

    private void OnLoadFail(Placement placement, String error)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Load failed: " + placement._type + " Error: " + error);

        switch (placement._type) {
            case Interstitial:
                if(interstitialAdLoader.interstitialAdCallbacks != null)
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, error);
                break;

            case RewardedVideo:
                if(rewardedAdLoader.rewardedAdCallbacks != null)
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, error);
                break;

            case Banner:
                // Cleared on failure so that a later banner OnLoad not triggered by loadBannerAd
                // is ignored.
                bannerLoadCalled = false;
                if(bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, error);
                break;
        }
    }

    private void OnLoad(Placement placement, int width, int height)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Loaded: " + placement._type);
        if(placement._type == Placement.Types.Interstitial) {
            if(interstitialAdLoader.interstitialAdCallbacks != null)
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
        } else if(placement._type == Placement.Types.RewardedVideo) {
            if(rewardedAdLoader.rewardedAdCallbacks != null)
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
        } else if(placement._type == Placement.Types.Banner) {
            // Only handle banner loads that were requested through loadBannerAd
            if(!bannerLoadCalled)
                return;
            // The flag is cleared before showing, so a second OnLoad for the same request returns
            // early instead of showing the banner again.
            bannerLoadCalled = false;
            plugin.SetPlacementPosition(placement._id, 1);
            if(bannerAdLoader.bannerAdCallbacks != null)
                bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
            // Banners are shown as soon as they load, whereas interstitials and rewarded ads wait
            // for showInterstitialAd or showRewardedAd.
            plugin.Show(placement._id);
        }
    }

    private void OnShow(Placement placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Shown: " + placement._type);
        if(placement._type == Placement.Types.Interstitial) {
            if(interstitialAdLoader.interstitialAdCallbacks != null) {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
            }
        } else if(placement._type == Placement.Types.RewardedVideo) {
            if(rewardedAdLoader.rewardedAdCallbacks != null) {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
            }
        } else if (placement._type == Placement.Types.Banner) {
            if(bannerAdLoader.bannerAdCallbacks != null) {
                // As with the other formats, showing and impression are reported together.
                bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
            }
        }
    }

    private void OnClose(Placement placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] Ad Closed: " + placement._type);
        // Only interstitial and rewarded closes are passed on; a banner close is only logged.
        if(placement._type == Placement.Types.Interstitial) {
            if(interstitialAdLoader.interstitialAdCallbacks != null)
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
        } else if(placement._type == Placement.Types.RewardedVideo) {
            if(rewardedAdLoader.rewardedAdCallbacks != null)
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
        }
    }

    @Override
    public String getBidderToken(String adFormat)
    {
        // Returns only the ext.nefta object as JSON text. For example, a request containing
        // ext.nefta with key k set to 1 gives the string {"k":1}. A null request, a missing key or
        // any thrown exception gives null.
        JSONObject bidRequest = plugin.GetPartialBidRequest(adFormat);
        try {
            if (bidRequest != null && bidRequest.has("ext")) {
                JSONObject ext = bidRequest.getJSONObject("ext");
                if (ext.has("nefta")) {
                    return ext.getJSONObject("nefta").toString();
                }
            }
        }
        catch (Exception e){
            AlmadaLogger.getInstance().log("[NEFTA] JSON Exception: " + e.getMessage());
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    @Override
    public void setBannersVisible(boolean isVisible)
    {
        // Does nothing until a bidding entry is set on the banner loader, and then toggles that
        // placement.
        if(bannerAdLoader.adInfoBidding != null)
            plugin.EnableBanner(bannerAdLoader.adInfoBidding.placement, isVisible);
    }

    @Override
    public void destroyBanner()
    {
        // Closes the placement but leaves adInfoBidding in place, so a later setBannersVisible
        // still targets the same placement.
        if(bannerAdLoader.adInfoBidding != null)
            plugin.Close(bannerAdLoader.adInfoBidding.placement);
    }

    @Override
    protected void addBannerToView() {
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall adWaterfallObject)
    {
        // The bid response object is converted to a string with toString before it is handed to
        // the plugin.
        plugin.LoadWithBidResponse(adWaterfallObject.config.GetId(), adWaterfallObject.bid_response.toString());
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall adWaterfallObject)
    {
        plugin.LoadWithBidResponse(adWaterfallObject.config.GetId(), adWaterfallObject.bid_response.toString());
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall adWaterfallObject)
    {
        // Set before the load call so the flag is already true even if the plugin reports the load
        // straight away.
        bannerLoadCalled = true;
        plugin.LoadWithBidResponse(adWaterfallObject.config.GetId(), adWaterfallObject.bid_response.toString());
    }

    @Override
    protected void showInterstitialAd(String placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] ShowAd: " + placement);
        // The placement argument is only logged; the ad shown is the loader's adInfoBidding
        // placement, so adInfoBidding must be set.
        plugin.Show(interstitialAdLoader.adInfoBidding.placement);
    }

    @Override
    protected void showRewardedAd(String placement)
    {
        AlmadaLogger.getInstance().log("[NEFTA] ShowAd: " + placement);
        plugin.Show(rewardedAdLoader.adInfoBidding.placement);
    }

    @Override
    public String getSDKVersion()
    {
        // Returns a fixed string rather than asking the SDK, unlike the ironSource adapter.
        return "3.5.0";
    }
}
