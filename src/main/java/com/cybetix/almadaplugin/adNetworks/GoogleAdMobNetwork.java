/*
 * Connects the Google Mobile Ads SDK to the plugin's BaseAdNetwork for interstitial, rewarded and
 * banner ads. init starts the SDK and reports readiness to the base class. loadAd records a floor
 * per ad type and the second-auction flag, and GetAdRequestParameters turns these into request
 * extras for each load method. Each successful load stores the ad object in its loader's
 * adWaterfallObject and fills that loader's adInfoWaterfall: first with the floor as ecpm, then
 * with revenue and ecpm from paid events. Full-screen ads get their content callback just before
 * show and drop their object on dismiss, while the banner is an AdView that is created, given a
 * listener, loaded and attached to the activity in one pass.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdMobNetwork extends BaseAdNetwork<InterstitialAd, RewardedAd, AdView>
{
    // used for converting micro values to currency units
    private final double MICROS_TO_CURRENCY_DIVISION = 1000000;
    /**
     * Multiplier that turns revenue for one impression into revenue per thousand impressions, the
     * eCPM; for example, 0.0025 becomes 2.5.
     */
    private final double REVENUE_TO_ECPM_MULTIPLICATION = 1000;

    /**
     * Holds the last floor passed to loadAd for each ad type. The load methods and the banner
     * listener read it with the literal keys "interstitial", "rewarded" and "banner", so adType
     * values must match these strings to be found.
     */
    private HashMap<String, Float> cpmFloor = new HashMap<>();

    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // The base init runs before the SDK starts; MobileAds.initialize below uses the inherited
        // unityActivity field.
        super.init(activity, appId, appKey);

        AlmadaLogger .getInstance().log("[GOOGLE_AD_MOB] init google ad mob");
        // Initialisation is asynchronous, so the outcome reaches the base class later, through
        // onAdNetworkInitialised or onAdNetworkFailedToInitialise.
        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                // Only the first adapter whose name contains "mobileads" decides the result
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                // An empty adapter map counts as success. If the map has entries but no key
                // contains "mobileads", the loop ends without calling either callback.
                if (!statusMap.isEmpty())
                {
                    AdapterStatus status;
                    for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet())
                    {
                        if (entry.getKey().toLowerCase().contains("mobileads"))
                        {
                            status = entry.getValue();
                            // The state is compared by its string form, so only READY counts as
                            // success; any other state reports the adapter's description as the
                            // failure reason.
                            if (status.getInitializationState().toString().equals("READY"))
                            {
                                onAdNetworkInitialised();
                            }
                            else
                            {
                                onAdNetworkFailedToInitialise(status.getDescription());
                            }
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Initialization State :" + status.getInitializationState() + " Description: " + status.getDescription());
                            break;
                        }
                    }
                }
                else
                {
                    onAdNetworkInitialised();
                }
            }
        });
    }


    @Override
    public void loadAd(AdNetworkData adNetworkData, int adWaterfallId, float ecpmFloor, boolean runSecondAuction)
    {
        // Floors are kept per ad type, but the second-auction flag is a single field shared by all
        // types, so the last loadAd call decides it for every later request.
        cpmFloor.put(adNetworkData.adType, ecpmFloor);
        this.runSecondAuction = runSecondAuction;

        // Both values are stored before delegating to the base class, because
        // GetAdRequestParameters reads them when it builds a request.
        super.loadAd(adNetworkData, adWaterfallId, ecpmFloor, runSecondAuction);
    }

    /**
     * Set only by loadAd, and false until the first call.
     */
    private boolean runSecondAuction;

    /**
     * Builds the AdRequest for one ad type. Without a second auction the request is plain; with
     * one, loadAd must already have stored a floor for adType.
     */
    private AdRequest GetAdRequestParameters(String adType)
    {
        AdRequest adRequest;

        if (runSecondAuction)
        {
            final float localCpmFloor = cpmFloor.get(adType);
            // The floor is scaled by 100 and truncated toward zero. A floor of 1.25 gives 125; a
            // floor of 0.004 gives 0, which the next step raises to 1.
            int floor = (int) (localCpmFloor * 100);
            Bundle extras = new Bundle();
            if (floor < 1) floor = 1;
            // The floor is sent as a string under the key "rusd" in the AdMob adapter's extras
            // bundle.
            extras.putString("rusd", String.valueOf(floor));
            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Loading With floor: " + String.valueOf(floor));
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        return adRequest;
    }


    /**
     * Attached just before show, because each load stores a new InterstitialAd object. Show,
     * click, failure and dismissal are forwarded to interstitialAdCallbacks when they are set;
     * impressions are only logged.
     */
    private void SetInterstitialAdListener()
    {
        interstitialAdLoader.adWaterfallObject.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad shown");
                if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad shown");
                if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad impressed");
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad clicked");
                if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad closed");
                if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                // Dropping the ad after dismissal makes showInterstitialAd do nothing until a new
                // load stores another ad.
                interstitialAdLoader.adWaterfallObject = null;
            }
        });
    }

    /**
     * Follows the interstitial pattern but forwards to rewardedAdCallbacks. The reward itself
     * arrives through the listener passed to show in showRewardedAd, not through this callback.
     */
    private void SetRewardedAdListener()
    {
        rewardedAdLoader.adWaterfallObject.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdShowedFullScreenContent()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad Shown");
                if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall );
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad impressed");
            }

            @Override
            public void onAdDismissedFullScreenContent()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad closed");
                if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);

                // Cleared after dismissal so the same rewarded ad cannot be shown again;
                // showRewardedAd skips a null object.
                rewardedAdLoader.adWaterfallObject = null;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad failed to show");
                if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, adError.getMessage() );
            }

            @Override
            public void onAdClicked()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad clicked");
                if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall );
            }
        });
    }

    /**
     * loadBannerAd registers this listener before loadAd, so the load result reaches it. Unlike
     * the full-screen callbacks, it handles load success and failure as well as impressions and
     * clicks.
     */
    private void SetBannerAdListener()
    {
        bannerAdLoader.adWaterfallObject.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Until a paid event arrives, ecpm holds the stored banner floor. A floor of 0.5
                // gives "0.5"; if no banner floor was stored, String.valueOf of the null Float
                // gives "null".
                bannerAdLoader.adInfoWaterfall.ecpm = String.valueOf(cpmFloor.get("banner"));

                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Banner ad loaded");
                if(bannerAdLoader.bannerAdCallbacks != null) bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);

                // destroyBanner nulls this field, so the check keeps the paid listener off a
                // banner that was destroyed in the meantime.
                if(bannerAdLoader.adWaterfallObject == null) return;
                bannerAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener()
                {
                    @Override
                    public void onPaidEvent(AdValue value)
                    {
                        // Revenue is recorded only while banner callbacks are set; without them
                        // the paid event is ignored.
                        if(bannerAdLoader.bannerAdCallbacks != null)
                        {
                            // Converts the micro-unit value and derives eCPM from it. For example,
                            // 2500 micros gives paid 0.0025 and ecpm 2.5, and these replace the
                            // floor-based ecpm set on load.
                            double paid = value.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                            bannerAdLoader.adInfoWaterfall.revenue = Double.toString(paid);

                            bannerAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);
                            bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);

                            double paidCPM = paid * REVENUE_TO_ECPM_MULTIPLICATION;
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid CPM: " + paidCPM);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid: " + paid);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] getValueMicros(): " + value.getValueMicros());
                        }
                    }
                });
            }

            @Override
            public void onAdImpression()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Banner ad Impressed");
                // The banner is reported as shown on its impression, not on its load.
                if(bannerAdLoader.bannerAdCallbacks != null) bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Banner ad failed to load: " + loadAdError.getMessage());
                if(bannerAdLoader.bannerAdCallbacks != null) bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
                // A failed banner is destroyed at once, so a later load must create a new AdView.
                destroyBanner();
            }


            @Override
            public void onAdClicked()
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Banner ad Clicked");
                if(bannerAdLoader.bannerAdCallbacks != null) bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
            }
        });
    }

    @Override
    public void setBannersVisible(boolean visible)
    {
        // A banner that was never loaded or has been destroyed is ignored. INVISIBLE hides the
        // view but keeps its space in the layout.
        if(bannerAdLoader.adWaterfallObject == null) return;
        bannerAdLoader.adWaterfallObject.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        if(bannerAdLoader.adWaterfallObject == null) return;
        // The listener is removed first, so no further banner events reach the callbacks while the
        // view is torn down.
        bannerAdLoader.adWaterfallObject.setAdListener(null);
        bannerAdLoader.adWaterfallObject.setVisibility(View.INVISIBLE);
        bannerAdLoader.adWaterfallObject.destroy();
        // Cleared last so the calls above still see the view.
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    protected void addBannerToView()
    {
        if(bannerAdLoader.adWaterfallObject == null) return;

        // The banner keeps its own size and is anchored at the bottom centre of the activity's
        // content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
        // An Android View can have only one parent, so the banner is detached from any earlier
        // parent before addContentView adds it again.
        if(bannerAdLoader.adWaterfallObject.getParent() != null && bannerAdLoader.adWaterfallObject.getParent() instanceof ViewGroup)
        {
            ((ViewGroup)bannerAdLoader.adWaterfallObject.getParent()).removeView(bannerAdLoader.adWaterfallObject);
        }
        unityActivity.addContentView(bannerAdLoader.adWaterfallObject, layoutParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall adWaterfall)
    {
        // When a second auction is on, this needs a floor stored under "interstitial".
        AdRequest adRequest = GetAdRequestParameters("interstitial");

        InterstitialAd.load(unityActivity, adWaterfall.config.GetId(), adRequest,
            new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd ad)
                {
                    // The loaded ad is kept on the loader so showInterstitialAd can find it. Its
                    // paid listener is attached at once, so impression revenue is captured
                    // whenever the ad is shown.
                    interstitialAdLoader.adWaterfallObject = ad;
                    interstitialAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener()
                    {
                        @Override
                        public void onPaidEvent(AdValue value)
                        {
                            if(interstitialAdLoader.interstitialAdCallbacks != null)
                            {
                                double paid = value.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                                interstitialAdLoader.adInfoWaterfall.revenue = Double.toString(paid);

                                interstitialAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);
                                interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);

                                double paidCPM = paid * REVENUE_TO_ECPM_MULTIPLICATION;
                                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid CPM: " + paidCPM);
                                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid: " + paid);
                                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] getValueMicros(): " + value.getValueMicros());
                            }
                        }
                    });


                    AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad loaded");
                    // The ecpm sent with the loaded event is the stored floor, not a bid; paid
                    // events later overwrite it with the value derived from revenue.
                    interstitialAdLoader.adInfoWaterfall.ecpm = String.valueOf(cpmFloor.get("interstitial"));
                    if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Interstitial ad failed to load: " + loadAdError.getMessage() + " Floor: " + interstitialAdLoader.adInfoWaterfall.ecpm + " bid: " + interstitialAdLoader.adInfoWaterfall.revenue);
                    if(interstitialAdLoader.interstitialAdCallbacks != null) interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
                }
            });
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall adWaterfall)
    {
        AdRequest adRequest = GetAdRequestParameters("rewarded");

        RewardedAd.load(unityActivity, adWaterfall.config.GetId(), adRequest, new RewardedAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad failed to load: " + loadAdError.getMessage().toString());
                if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                // As with interstitials, the ad is stored and its paid listener attached before
                // the loaded event is sent.
                rewardedAdLoader.adWaterfallObject = rewardedAd;
                rewardedAdLoader.adWaterfallObject.setOnPaidEventListener(new OnPaidEventListener()
                {
                    @Override
                    public void onPaidEvent(AdValue value)
                    {
                        if(rewardedAdLoader.rewardedAdCallbacks != null)
                        {
                            double paid = value.getValueMicros() / MICROS_TO_CURRENCY_DIVISION;
                            rewardedAdLoader.adInfoWaterfall.revenue = Double.toString(paid);

                            rewardedAdLoader.adInfoWaterfall.ecpm = Double.toString(paid * REVENUE_TO_ECPM_MULTIPLICATION);
                            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);

                            double paidCPM = paid * REVENUE_TO_ECPM_MULTIPLICATION;
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid CPM: " + paidCPM);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] paid: " + paid);
                            AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] getValueMicros(): " + value.getValueMicros());
                        }
                    }
                });

                // Set before onRewardedAdLoaded, so the loaded event carries the rewarded floor.
                rewardedAdLoader.adInfoWaterfall.ecpm = String.valueOf(cpmFloor.get("rewarded"));
                AlmadaLogger.getInstance().log("[GOOGLE_AD_MOB] Rewarded ad loaded");
                if(rewardedAdLoader.rewardedAdCallbacks != null)rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
            }
        });
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall adWaterfall)
    {
        AdRequest adRequest = GetAdRequestParameters("banner");

        // Order matters here. Size, unit id and listener are all set before loadAd starts the
        // request, and the view is added to the screen straight afterwards while the load is still
        // in progress.
        bannerAdLoader.adWaterfallObject = new AdView(unityActivity);
        bannerAdLoader.adWaterfallObject.setAdSize(AdSize.BANNER);
        bannerAdLoader.adWaterfallObject.setAdUnitId(adWaterfall.config.GetId());
        SetBannerAdListener();
        bannerAdLoader.adWaterfallObject.loadAd(adRequest);
        addBannerToView();
    }

    @Override
    protected void showInterstitialAd(String placement)
    {
        // Does nothing when no interstitial is loaded or the last one has been dismissed. The
        // content callback is attached before show so that show events are forwarded.
        if(interstitialAdLoader.adWaterfallObject !=null)
        {
            SetInterstitialAdListener();
            interstitialAdLoader.adWaterfallObject.show(unityActivity);
        }
    }

    @Override
    protected void showRewardedAd(String placement)
    {
        // Ignored when no rewarded ad is held. onRewardUser fires from the SDK's reward listener,
        // separately from the close event sent by the content callback.
        if(rewardedAdLoader.adWaterfallObject !=null)
        {
            SetRewardedAdListener();
            rewardedAdLoader.adWaterfallObject.show(unityActivity, new OnUserEarnedRewardListener()
            {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem)
                {
                    AlmadaLogger.getInstance().log("[GOOGLE_AD_MOb] Reward user");
                    if(rewardedAdLoader.rewardedAdCallbacks != null) rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                }
            });
        }
    }

    @Override
    public String getSDKVersion()
    {
        // Returns the version reported by the Google Mobile Ads SDK, as a string.
        return  MobileAds.getVersion().toString();
    }
}
