/*
 * Connects the Google Mobile Ads SDK, through its Ad Manager classes, to the plugin's base ad
 * network so that interstitial, rewarded and banner ads can be loaded from a waterfall entry,
 * shown over the Unity activity and reported back through the inherited loader callbacks. Each
 * load method stores the SDK ad object in the matching loader's adWaterfallObject, and the show
 * methods, listeners and banner helpers all read that one shared field. Full-screen callbacks are
 * attached just before show, and the banner listener just before loadAd. Dismissing a full-screen
 * ad or destroying a banner sets that field back to null, so a new load is needed before the next
 * show.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.Map;

public class GoogleAdManagerNetwork extends BaseAdNetwork<AdManagerInterstitialAd, RewardedAd, AdManagerAdView>
{
    /**
     * AdValue reports earnings in micros, so dividing by one million gives currency units; for
     * example, 2500 micros becomes 0.0025.
     */
    private final double MICROS_TO_CURRENCY_DIVISION = 1000000;
    /**
     * The revenue of one impression times 1000 gives eCPM, the revenue per thousand impressions;
     * for example, 0.0025 becomes 2.5.
     */
    private final double REVENUE_TO_ECPM_MULTIPLICATION = 1000;
    
    /**
     * Held in a field so destroyBanner can release it; SetBannerAdListener replaces it each time a
     * banner load starts.
     */
    private AdListener bannerAdListener;

    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        super.init(activity, appId, appKey);
        
		AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] init google ad manager");

        // Initialization runs asynchronously, so the plugin learns whether it succeeded only when
        // this listener runs, not when initialize returns.
        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
				// The map is keyed by adapter class name, with one status for each mediation
				// adapter the SDK knows.
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // An empty map is taken as success, and the branch below reports the network as
                // initialised.
                if (!statusMap.isEmpty()) {
					AdapterStatus adapterStatus = null;

					// Only the first entry whose lowercased key contains "mobileads" is checked,
					// and the loop stops there; the states of other adapters have no effect on the
					// result.
					for (Map.Entry<String, AdapterStatus> item : statusMap.entrySet()) {
						String adapterClass = item.getKey();
						if (adapterClass.toLowerCase().contains("mobileads")) {
							adapterStatus = item.getValue();
							break;
						}
					}

					// If no key matches, neither the success nor the failure callback runs and
					// nothing is logged for this pass.
					if (adapterStatus != null) {
						// The state is compared by its enum name, so READY reports success and any
						// other state, such as NOT_READY, reports failure with the adapter's
						// description.
						if (adapterStatus.getInitializationState().toString().equals("READY")) {
							onAdNetworkInitialised();
						} else {
							onAdNetworkFailedToInitialise(adapterStatus.getDescription());
						}

						AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Initialization State :"
								+ adapterStatus.getInitializationState() + " Description: "
								+ adapterStatus.getDescription());
					}
				} else {
					onAdNetworkInitialised();
				}
			}
		});
    }

    /**
     * Must be called only after a load has stored an ad in adWaterfallObject; showInterstitialAd
     * checks this and calls it just before show. Calling it again replaces the earlier callback.
     */
    private void SetInterstitialAdListener() {
        interstitialAdLoader.adWaterfallObject.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad failed to show");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    // A failed show leaves adWaterfallObject as it is, so the same ad object stays
                    // referenced.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad shown");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdImpression() {
                // Impressions are only logged here; revenue for the impression comes from the
                // paid-event listener set at load time.
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad impressed");
            }

            @Override
            public void onAdClicked() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad clicked");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad closed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                }

                // Cleared after dismissal, so the null check in showInterstitialAd skips later
                // show calls until a new ad loads.
                interstitialAdLoader.adWaterfallObject = null;
            }
        });
    }

    /**
     * Mirrors the interstitial setup: attached just before show, reports to the rewarded
     * callbacks, and clears the stored ad on dismissal.
     */
    private void SetRewardedAdListener() {
        rewardedAdLoader.adWaterfallObject.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad Shown");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                }
            }

            @Override public void onAdImpression()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad impressed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad closed");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                }

                // Cleared so showRewardedAd does nothing until a new rewarded ad has loaded.
                rewardedAdLoader.adWaterfallObject = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad failed to show");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, adError.getMessage());
                }
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad clicked");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                }
            }
        });
    }

    /**
     * Attaches to the view that loadBannerAd has just created, so that view must already be stored
     * before this runs.
     */
    private void SetBannerAdListener()
    {
        bannerAdListener = new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Banner ad failed to load with error: " + loadAdError.getMessage());
                
                // The failed view is destroyed and cleared before the failure is reported, so the
                // next loadBannerAd starts from a fresh view.
                destroyBanner();

                if(bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
                }
            }

            @Override
            public void onAdLoaded() {

                // The view is put on screen only once an ad has filled it, so a banner that fails
                // to load never shows up in the layout.
                addBannerToView();

                // Registered on every successful load; it fills in revenue and eCPM on the shared
                // adInfoWaterfall before passing it on.
                bannerAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {

                        if (bannerAdLoader.bannerAdCallbacks != null) {
                            // For example, 1500 micros gives a paid value of 0.0015 and an eCPM of
                            // 1.5; both are stored as strings.
                            double paid = adValue.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                            bannerAdLoader.adInfoWaterfall.revenue = Double.toString(paid);
                            bannerAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);
                            bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);

                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid CPM: " + paid * REVENUE_TO_ECPM_MULTIPLICATION);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid: " + paid);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] getValueMicros(): " + adValue.getValueMicros());
                        }
                    }
                });

                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Banner ad loaded");
                if (bannerAdLoader.bannerAdCallbacks != null)
                {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onAdImpression() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Banner ad impressed");
				// For banners, the SDK impression event is what gets reported to the plugin as
				// did-show.
				if (bannerAdLoader.bannerAdCallbacks != null)
				{
					bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
				}
            }

            @Override
            public void onAdClicked() {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Banner ad clicked");
				if (bannerAdLoader.bannerAdCallbacks != null)
                {
					bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                }
            }
        };
        bannerAdLoader.adWaterfallObject.setAdListener(bannerAdListener);
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        // Does nothing when no banner view exists, whether none has loaded yet or it has been
        // destroyed.
        if (bannerAdLoader.adWaterfallObject == null) return;

        // INVISIBLE hides the banner but keeps its place in the layout, unlike GONE.
        bannerAdLoader.adWaterfallObject.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if (bannerAdLoader.adWaterfallObject == null) return;
        // The listener is removed before destroy so the destroyed view sends no further load or
        // click events. Nulling the field afterwards makes the guards in the other banner methods
        // return early.
        bannerAdListener = null;
        bannerAdLoader.adWaterfallObject.setAdListener(null);
        bannerAdLoader.adWaterfallObject.setVisibility(View.INVISIBLE);
        bannerAdLoader.adWaterfallObject.destroy();
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    protected void addBannerToView()
    {
        if (bannerAdLoader.adWaterfallObject == null) return;

        // The banner keeps its own size and is anchored at the bottom centre of the activity's
        // content area.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);

        // A View can have only one parent, and addContentView throws if the view is still attached
        // elsewhere, so it is first detached from any earlier parent.
        if (bannerAdLoader.adWaterfallObject.getParent() != null && bannerAdLoader.adWaterfallObject.getParent() instanceof ViewGroup) {
            ((ViewGroup)bannerAdLoader.adWaterfallObject.getParent()).removeView(bannerAdLoader.adWaterfallObject);
        }
        
        unityActivity.addContentView(bannerAdLoader.adWaterfallObject, layoutParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall)
    {
		// A plain request with no targeting or extras.
		AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
		AdManagerInterstitialAd.load(unityActivity, waterfall.config.GetId(), adRequest,
		new AdManagerInterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
				// Stored before any callback fires, so the paid listener and the later show call
				// both use this same ad object.
				interstitialAdLoader.adWaterfallObject = interstitialAd;
        		interstitialAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {

                        // When no callbacks are set, revenue and eCPM are not written to
                        // adInfoWaterfall and nothing is logged.
                        if (interstitialAdLoader.interstitialAdCallbacks != null) {
                            double paid = adValue.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                            interstitialAdLoader.adInfoWaterfall.revenue = Double.toString(paid);
                            interstitialAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);

                            interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);

                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid CPM: " + (paid * REVENUE_TO_ECPM_MULTIPLICATION));

                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid: " + Double.toString(paid));
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] getValueMicros(): " + adValue.getValueMicros());
                        }
                    }
                });

		        AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad loaded");
                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    // Reported only after the ad is stored and its paid listener is attached, so a
                    // show started from this callback finds a ready ad.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Interstitial ad failed to load");
                if (interstitialAdLoader.interstitialAdCallbacks != null)
                {
                    // On failure adWaterfallObject is left unchanged.
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
                }
			}
		});
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall)
    {
		AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
		// Uses the general RewardedAd class with an Ad Manager request; the ad unit id comes from
		// the waterfall entry's config.
		RewardedAd.load(unityActivity, waterfall.config.GetId(), adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd rewardedAd) {
				rewardedAdLoader.adWaterfallObject = rewardedAd;
				AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad loaded");
				// Uses the same micros-to-revenue and eCPM steps as the banner and interstitial
				// listeners, but reports to the rewarded callbacks.
				rewardedAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue ) {

                        if (rewardedAdLoader.rewardedAdCallbacks != null) {
                            double paid = adValue.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                            rewardedAdLoader.adInfoWaterfall.revenue = Double.toString(paid);
                            rewardedAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);
                            
                            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);

                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid CPM: " + (paid * REVENUE_TO_ECPM_MULTIPLICATION));

                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] paid: " + Double.toString(paid));
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] getValueMicros(): " + adValue.getValueMicros());
                        }
                    }
                });

                // Runs after the paid listener is attached, as in the interstitial path.
                if (rewardedAdLoader.rewardedAdCallbacks != null)
                {
                    rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                }
            }

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Rewarded ad failed to load");
				if (rewardedAdLoader.rewardedAdCallbacks != null)
				{
					rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
				}
			}
		});
        
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall)
    {
        AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] loading Banner: " + waterfall.config.GetId());

		AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // A new view is created for each load and stored before the listener is attached, because
        // SetBannerAdListener reads it from the loader.
        bannerAdLoader.adWaterfallObject = new AdManagerAdView(unityActivity);
        // AdSize.BANNER is the standard 320x50 dp size; no other sizes are requested.
        bannerAdLoader.adWaterfallObject.setAdSizes(AdSize.BANNER);
        bannerAdLoader.adWaterfallObject.setAdUnitId(waterfall.config.GetId());

		// The listener has to be in place before loadAd, or the loaded and failed results would
		// not be handled.
		SetBannerAdListener();
        bannerAdLoader.adWaterfallObject.loadAd(adRequest);
    }

    @Override
    protected void showInterstitialAd(String cybetixPlacement)
    {
		// When nothing is loaded, or a dismissal has cleared the ad, this returns without showing
		// anything and without calling any callback.
		if (interstitialAdLoader.adWaterfallObject != null)
		{
			// The full-screen callback is attached just before show, to the ad that is about to be
			// displayed.
			SetInterstitialAdListener();
			interstitialAdLoader.adWaterfallObject.show(unityActivity);
		}
    }

    @Override
    protected void showRewardedAd(String cybetixPlacement)
    {
		if (rewardedAdLoader.adWaterfallObject != null)
		{
			SetRewardedAdListener();
			// The reward is delivered through this listener, separate from the dismissal callback,
			// so onRewardUser and onRewardedAdDidClose arrive as two separate events.
			rewardedAdLoader.adWaterfallObject.show(unityActivity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					AlmadaLogger.getInstance().log("[GOOGLE_AD_MANAGER] Reward user");
					if (rewardedAdLoader.rewardedAdCallbacks != null)
					{
						rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
					}
				}
			});
		}
    }

    @Override
    public String getSDKVersion()
    {
        // Returns the SDK's VersionInfo converted to a string.
        return MobileAds.getVersion().toString();
    }
}
