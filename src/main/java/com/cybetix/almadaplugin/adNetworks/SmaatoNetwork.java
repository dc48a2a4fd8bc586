/*
 * Connects the Smaato SDK to the plugin's ad-network base class: it loads and shows interstitial,
 * rewarded and banner ads, and forwards each SDK event to the callbacks held by the inherited
 * loaders. Each format keeps a bidding slot and a waterfall slot. A load whose type is "bid" first
 * saves the bid response through in-app bidding and sends the returned session id as request
 * params; any other load uses only the ad space id. Full-screen events are routed to a slot by
 * comparing the ad's ad space id with the bidding placement, while banner events are routed by
 * comparing BannerView instances. A loaded banner is added to the activity's content as a 320x50
 * view anchored bottom-centre.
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
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdRequestParams;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.iahb.InAppBid;
import com.smaato.sdk.iahb.InAppBiddingException;
import com.smaato.sdk.iahb.SmaatoSdkInAppBidding;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

/**
 * One instance is the listener for all three formats, since every load passes this; the Java
 * overloads of onAdLoaded, onAdFailedToLoad, onAdClicked and the others are told apart only by
 * their parameter type.
 */
public class SmaatoNetwork extends BaseAdNetwork<InterstitialAd, RewardedInterstitialAd, BannerView>
    implements EventListener, com.smaato.sdk.rewarded.EventListener, BannerView.EventListener {
	
	/**
	 * Reset to false by each loadBannerAd and set to true by the banner click handler; while it is
	 * true, banner impression events are dropped.
	 */
	private boolean bannerAdClicked;

    @Override public void init(Activity activity, String appId, String appKey)
	{
		// The base initialisation runs before the SDK call, and that call reads unityActivity.
		super.init(activity, appId, appKey);
		
		AlmadaLogger.getInstance().log("[SMAATO] init smaato: appId: " + appId + " appKey:" + appKey);	

		// Turns on HTTPS-only traffic and debug logging, and passes appKey to the SDK as its key;
		// appId is only logged here. The SDK reports the result asynchronously through the
		// listener below.
		SmaatoSdk.init(unityActivity.getApplication(), Config.builder()
			.setHttpsOnly(true)
			.enableLogging(true)
			.setLogLevel(LogLevel.DEBUG)
			.build(),
			appKey,
			new SmaatoSdk.SmaatoSdkInitialisationListener() {
			@Override
			public void onInitialisationSuccess() {
				// GPS use is switched on only after a successful initialisation, never on failure.
				SmaatoSdk.setGPSEnabled(true);
				AlmadaLogger.getInstance().log("[SMAATO] Init Success");

				// Tells the base class the network is ready, so the rest of the plugin can react
				// to the successful start.
				onAdNetworkInitialised();
			}

			@Override
			public void onInitialisationFailure(String message) {
				AlmadaLogger.getInstance().log("[SMAATO] Init Failed: " + message);

				// Sends the SDK's failure message on to the base class, unchanged.
				onAdNetworkFailedToInitialise(message);
			}
			});
    }

    @Override
    public void setBannersVisible(boolean bannersVisible)
    {
        // Returns early when neither banner slot holds a view, so the call is harmless before any
        // banner load or after destroyBanner.
        if(null == bannerAdLoader.adWaterfallObject && null == bannerAdLoader.adBiddingObject) 
            return;

        // Both slots are toggled, because either may hold the attached view. INVISIBLE hides the
        // view but keeps its layout space, unlike GONE.
        if(null != bannerAdLoader.adBiddingObject) 
            bannerAdLoader.adBiddingObject.setVisibility(bannersVisible ? View.VISIBLE : View.INVISIBLE);
        
        if(null != bannerAdLoader.adWaterfallObject) 
            bannerAdLoader.adWaterfallObject.setVisibility(bannersVisible ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    public void destroyBanner()
    {
        // Nothing to release when both banner slots are empty.
        if(null == bannerAdLoader.adBiddingObject && null == bannerAdLoader.adWaterfallObject) return;

        if(null != bannerAdLoader.adBiddingObject) {
            // Each view is destroyed and then its slot is nulled. Later visibility, add-to-view
            // and event-routing checks then treat the banner as gone.
            bannerAdLoader.adBiddingObject.destroy();
            bannerAdLoader.adBiddingObject = null;
        }

        if(null != bannerAdLoader.adWaterfallObject) {
            bannerAdLoader.adWaterfallObject.destroy();
            bannerAdLoader.adWaterfallObject = null;
        }       
    }

    /**
     * Parses the raw bid response into an InAppBid, saves it with the in-app bidding API, and
     * wraps the returned session id as the UB unique id of the request params. If parsing or
     * saving throws InAppBiddingException, it logs the response and stack trace and returns null,
     * and the load methods still make the bidding call with those null params.
     */
    private AdRequestParams createBiddingAdRequestParams(String bidResponse)
    {
        // Given an initial value only so it is definitely assigned; on success it is overwritten,
        // and on failure the method returns before using it.
        String sessionId = "";
        
        try {
            InAppBid inAppBid = InAppBid.create(bidResponse);
            sessionId = SmaatoSdkInAppBidding.saveBid(inAppBid);
        } catch (InAppBiddingException e) {
            AlmadaLogger.getInstance().log("Error occurred in saving pre-bid: " + bidResponse + " Exception:" + e);
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            
            return null;
        }

        return AdRequestParams.builder()
                .setUBUniqueId(sessionId)
                .build();
        
    }

    // Interstitial events
    @Override
    public void onAdLoaded(InterstitialAd ad)
    {
        // The loaded ad is filed by matching its ad space id. For example, if
        // adInfoBidding.placement equals "A" and the ad reports "A", it fills the bidding slot.
        // Any other id, or no bidding info at all, fills the waterfall slot. If both entries use
        // the same ad space id, every event for that id goes to the bidding slot.
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad loaded");

        // With no callbacks registered, the event is only logged and the ad is not stored in
        // either slot.
        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(InterstitialRequestError requestError)  
    {
        // A load failure carries no ad object, so the handler cannot route by ad space id the way
        // the other interstitial events do.
        AlmadaLogger.getInstance().log("[SMAATO] failed to load interstitial ad, error: " + requestError.getInterstitialError().toString());

        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            // Routes by the loader's currentAdIsBidding flag. If the ad info for the current kind
            // is null, no callback fires.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.currentAdIsBidding) {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, requestError.getInterstitialError().toString());
            } else if (null != interstitialAdLoader.adInfoWaterfall && !interstitialAdLoader.currentAdIsBidding) {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, requestError.getInterstitialError().toString());
            }
        }
    }

    @Override
    public void onAdError(InterstitialAd ad, InterstitialError interstitialError)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad error");

        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            // A runtime ad error is reported through the same failed-to-load callback as a request
            // failure, after storing the ad in the slot its ad space id selects.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, interstitialError.toString());
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, interstitialError.toString());
            }
        }
    }

    @Override
    public void onAdOpened(InterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad opened");
        
        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            
            // Opening the ad is reported as the interstitial having shown.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
            }
        }
    }

    @Override
    public void onAdClosed(InterstitialAd ad)  
    {
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad closed");
        
        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            
            // Closing re-stores the ad in its slot and then reports the close for that slot's ad
            // info.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
            }
        }
    }

    @Override
    public void onAdClicked(InterstitialAd ad)   
    {
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad clicked");
        
        if(null != interstitialAdLoader.interstitialAdCallbacks) {
            
            // Clicks use the same ad space id routing as the other interstitial events.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
            }
        }     
    }

    @Override
    public void onAdImpression(InterstitialAd ad) 
    {
        AlmadaLogger.getInstance().log("[SMAATO] Interstitial ad impressed");
        
        if(null != interstitialAdLoader.interstitialAdCallbacks) {             
            // The impression event maps to the impression-data callback for the matched slot.
            if(null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                interstitialAdLoader.adBiddingObject = ad;
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
            } else {
                interstitialAdLoader.adWaterfallObject = ad;         
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
            }
        }      
    }

    @Override
    public void onAdTTLExpired(InterstitialAd ad) 
    {
        // TTL expiry is only logged; the expired ad stays in its slot and no callback fires.
        AlmadaLogger.getInstance().log("[SMAATO] TTL expired for Interstitial ad"); 
    }
	
    // RewardedInterstitial events
    @Override
    public void onAdLoaded(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Rewarded ad loaded");
        
        if(null != rewardedAdLoader.rewardedAdCallbacks) {
             
            // Rewarded events use the same ad space id routing as interstitials: a match with the
            // bidding placement selects the bidding slot, and anything else selects the waterfall
            // slot.
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
            }
        }  
    }
	
	@Override
    public void onAdFailedToLoad(RewardedRequestError requestError)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Rvewarded ad failed to load");
        
        if(null != rewardedAdLoader.rewardedAdCallbacks) {
            // Like the interstitial load failure, this error carries no ad, so the
            // currentAdIsBidding flag chooses which ad info is reported.
            if(rewardedAdLoader.currentAdIsBidding) {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, requestError.toString());
            } else {
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, requestError.toString());
            }
        }  
    }
	
	@Override
    public void onAdError(RewardedInterstitialAd ad, RewardedError rewardedError)
    {
        // A rewarded runtime error is reported as a load failure for the matched slot; unlike the
        // other handlers, nothing is logged here.
        if(null != rewardedAdLoader.rewardedAdCallbacks) {
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, rewardedError.toString());
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, rewardedError.toString());
            }
        }   
    }
	
	@Override
    public void onAdClosed(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Rewarded ad closed"); 
        
        if(null != rewardedAdLoader.rewardedAdCallbacks) {
             
            // The close is reported for whichever slot the ad space id selects.
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
            }
        }
    }
	
	@Override
    public void onAdClicked(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Rewarded ad clicked");

        if(null != rewardedAdLoader.rewardedAdCallbacks) {
            // Click routing mirrors the other rewarded events.
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
            }
        }
    }
	
	@Override
    public void onAdStarted(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] Rewarded adStarted");
        
        if(null != rewardedAdLoader.rewardedAdCallbacks) { 
            // The start of the rewarded ad triggers two callbacks in order, did-show and then
            // impression-data, because this class reports no separate impression for rewarded ads.
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
            }
        }
    }
	
	@Override
    public void onAdReward(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] RewardUser");
        
        if(null != rewardedAdLoader.rewardedAdCallbacks) { 
            // The reward callback fires for the matched slot's ad info each time the SDK signals a
            // reward.
            if(null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(ad.getAdSpaceId())) {
                rewardedAdLoader.adBiddingObject = ad;  
                rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
            } else {
                rewardedAdLoader.adWaterfallObject = ad;         
                rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
            }     
        }
    }

    @Override
    public void onAdTTLExpired(RewardedInterstitialAd ad)
    {
        AlmadaLogger.getInstance().log("[SMAATO] TTL expired for Rewarded ad"); 
    }
	
    // BannerView events
    @Override
    public void onAdLoaded(BannerView bannerView)
    {
        // Banners are matched by instance equality, because loadBannerAd creates a separate
        // BannerView for each slot. A view that is in neither slot fires no callback.
        if(null != bannerAdLoader.bannerAdCallbacks) {
            if(null != bannerAdLoader.adBiddingObject && bannerAdLoader.adBiddingObject.equals(bannerView)) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
            } else if (null != bannerAdLoader.adWaterfallObject && bannerAdLoader.adWaterfallObject.equals(bannerView)) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
            }
        }
        
        // The banner is attached even when no callbacks are registered.
        addBannerToView();
    }
    
    @Override
    protected void addBannerToView()
    {
        // Without a banner in either slot there is no view to attach.
        if(null == bannerAdLoader.adBiddingObject && null == bannerAdLoader.adWaterfallObject)
            return;
            
        // The 320x50 size matches the XX_LARGE_320x50 size that loadBannerAd requests, converted
        // to device pixels. Gravity places the banner at the bottom, centred horizontally.
        FrameLayout.LayoutParams lP = new FrameLayout.LayoutParams(UtilityClass.sizeToDevicePixels(unityActivity, 320), UtilityClass.sizeToDevicePixels(unityActivity, 50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        View adView;
        // The view is chosen by the currentAdIsBidding flag, not by which view triggered the load
        // event.
        if(bannerAdLoader.currentAdIsBidding) {
            adView = bannerAdLoader.adBiddingObject;
        } else {
            adView = bannerAdLoader.adWaterfallObject;
        }
        
        // An Android view that already has a parent cannot be added again, so it is first detached
        // from any previous container; without this, a repeated attach would throw
        // IllegalStateException.
        if(adView.getParent() != null && adView.getParent() instanceof ViewGroup){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        // The banner is laid over the existing activity content rather than replacing it.
        unityActivity.addContentView(adView, lP);
    }
    
    @Override 
	protected void loadInterstitialAd(AdResponseData.Waterfall adInfo)
	{
        // Request params are built only for bid entries. A failed bid parse leaves them null, and
        // that null is still passed to the three-argument loadAd.
        AdRequestParams adRequestParams = (adInfo.type.equals("bid")) ? createBiddingAdRequestParams(adInfo.bid_response.toString())  : null;
        
        if(adInfo.type.equals("bid")) {
            // The ad space id comes from the entry's config; the result arrives through this
            // object's interstitial callbacks.
            Interstitial.loadAd(adInfo.config.GetId(), this, adRequestParams);
        } else {
            Interstitial.loadAd(adInfo.config.GetId(), this);
        }
	}
    
    @Override
	protected void loadRewardedAd(AdResponseData.Waterfall adInfo)
	{
        // Same bid and waterfall split as the interstitial load, applied to rewarded ads.
        AdRequestParams adRequestParams = (adInfo.type.equals("bid")) ? createBiddingAdRequestParams(adInfo.bid_response.toString())  : null;
        
        if(adInfo.type.equals("bid")) {
            RewardedInterstitial.loadAd(adInfo.config.GetId(), this, adRequestParams);
        } else {
            RewardedInterstitial.loadAd(adInfo.config.GetId(), this);
        }
	}
    
    @Override
	protected void loadBannerAd(AdResponseData.Waterfall adInfo)
	{
        AdRequestParams adRequestParams = (adInfo.type.equals("bid")) ? createBiddingAdRequestParams(adInfo.bid_response.toString())  : null;
        // Clearing the click flag lets the new banner's impressions be reported again.
        bannerAdClicked = false;
        
        if(adInfo.type.equals("bid")) {
            // A fresh BannerView replaces the slot's reference on each load, and this instance is
            // registered as its listener before loading.
            bannerAdLoader.adBiddingObject = new BannerView(unityActivity);
            bannerAdLoader.adBiddingObject.setEventListener(this);
            bannerAdLoader.adBiddingObject.loadAd(adInfo.config.GetId(), BannerAdSize.XX_LARGE_320x50, adRequestParams);
        } else {
            bannerAdLoader.adWaterfallObject = new BannerView(unityActivity);
            bannerAdLoader.adWaterfallObject.setEventListener(this);
            bannerAdLoader.adWaterfallObject.loadAd(adInfo.config.GetId(), BannerAdSize.XX_LARGE_320x50);
        }
	}

    @Override
	protected void showInterstitialAd(String placement)
	{
        // The bidding ad is shown only when it is loaded, bidding info exists, and its placement
        // equals the requested one. For example, a request for "B" while the bidding placement is
        // "A" shows the waterfall ad.
        if(null != interstitialAdLoader.adBiddingObject && null != interstitialAdLoader.adInfoBidding && interstitialAdLoader.adInfoBidding.placement.equals(placement)) {
            interstitialAdLoader.adBiddingObject.showAd(unityActivity);
        } else {
            interstitialAdLoader.adWaterfallObject.showAd(unityActivity);
        }
	}

    @Override
    protected void showRewardedAd(String placement)
    {
        if(null != rewardedAdLoader.adBiddingObject && null != rewardedAdLoader.adInfoBidding && rewardedAdLoader.adInfoBidding.placement.equals(placement)) {
            // Rewarded ads are shown without an activity argument, unlike interstitials, which
            // receive unityActivity.
            rewardedAdLoader.adBiddingObject.showAd();
        } else {
            rewardedAdLoader.adWaterfallObject.showAd();
        }
    }
    
    @Override
    public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError)
    {
        AlmadaLogger.getInstance().log("[SMAATO] banner ad failed to load error: " + bannerError.toString());
        
        if(null != bannerAdLoader.bannerAdCallbacks) {
            // Failures are matched to a slot by instance, the same way as the banner load event.
            if(null != bannerAdLoader.adBiddingObject && (bannerAdLoader.adBiddingObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, bannerError.toString());
            } else if (null != bannerAdLoader.adWaterfallObject && (bannerAdLoader.adWaterfallObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, bannerError.toString());
            }
        }
    }
    
    @Override 
    public void onAdImpression(BannerView bannerView) 
    {
        // Impressions reported after a click are ignored
        if(bannerAdClicked) return;

        // An impression reaches this point only if no click has happened since the last banner
        // load.
        AlmadaLogger.getInstance().log("[SMAATO] banner ad Impressed");
        
        if(null != bannerAdLoader.bannerAdCallbacks) {
            // One impression produces two callbacks, did-show and then impression-data, for the
            // matching banner slot.
            if(null != bannerAdLoader.adBiddingObject && (bannerAdLoader.adBiddingObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
            } else if (null != bannerAdLoader.adWaterfallObject && (bannerAdLoader.adWaterfallObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
            }
        }
    }
    
    @Override 
    public void onAdClicked(BannerView bannerView) 
    {
        // The flag is set before the callbacks run, so any later impression is ignored until
        // loadBannerAd runs again.
        bannerAdClicked = true;
        AlmadaLogger.getInstance().log("[SMAATO] banner ad clicked");
        
        if(null != bannerAdLoader.bannerAdCallbacks) {
            if(null != bannerAdLoader.adBiddingObject && (bannerAdLoader.adBiddingObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
            } else if (null != bannerAdLoader.adWaterfallObject && (bannerAdLoader.adWaterfallObject.equals(bannerView))) {
                bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
            }
        }
    }
    
    @Override 
    public void onAdTTLExpired(BannerView bannerView)
    {
        // Banner TTL expiry is only logged; the view stays attached and in its slot.
        AlmadaLogger.getInstance().log("[SMAATO] banner ad TTL expired"); 
    }
	
	@Override public String getSDKVersion()
	{
		// Reports the version string of the Smaato SDK.
		return SmaatoSdk.getVersion();
	}
}
