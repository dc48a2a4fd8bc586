/*
 * Connects the InMobi SDK to the plugin's base ad network. It starts the SDK with any stored
 * consent object, then creates interstitial, rewarded and banner ads from a waterfall entry and
 * passes SDK events on to the callbacks held by three loaders from the base class. Each loader has
 * two slots: a bidding object loaded with the bid markup bytes, and a waterfall object loaded with
 * no payload. Each listener handler finds the ad named in the event by comparing it with these
 * slots, which decides whether the bidding or the waterfall ad info is reported. Slots are cleared
 * when an ad closes or fails to load, and a loaded banner is placed at the bottom centre of the
 * activity's content view.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type arguments match the objects stored in the loader slots below: InMobiInterstitial for
 * both interstitial and rewarded ads, and InMobiBanner for banners.
 */
public class InMobiNetwork extends BaseAdNetwork<InMobiInterstitial, InMobiInterstitial, InMobiBanner>
{
    /********** VARIABLES **********/
    /** GDPR consent data passed to the InMobi SDK */
    private JSONObject m_consentObject;

    /********** METHODS *******************************************************************************/
    /** CONSTRUCTOR */
    public InMobiNetwork()
    {
        super();
        // The consent object stays null until setUserConsent runs. If init is called first, the
        // SDK starts with a null consent object, and consent only reaches it later through
        // updateGDPRConsent.
        m_consentObject = null;
    }

    /**************************************************************************************************/
    /**
     * Initialises the InMobi network with the given parameters.
     */
    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // The base initialisation runs before the SDK call, which then reads the application
        // context from unityActivity. The appId argument is not used anywhere else in this method.
        super.init(activity, appId, appKey);

        // The appKey, not the appId, is the account identifier handed to InMobi here. The consent
        // object is whatever setUserConsent last built, or null if it has not been called yet.
        InMobiSdk.init(unityActivity.getApplicationContext(), appKey, m_consentObject, new SdkInitializationListener()
        {
            @Override
            public void onInitializationComplete(Error error) {
                // A null Error means success. Only then is the base class told that this network
                // is ready.
                if(error == null){
                    AlmadaLogger.getInstance().log("[INMOBI] Initialised successfully");
                    onAdNetworkInitialised();
                }
                else {
                    // On failure the base class is notified with the SDK's error message before
                    // the log line, and the log line also records the key that was used.
                    onAdNetworkFailedToInitialise(error.getMessage());
                    AlmadaLogger.getInstance().log("[INMOBI] Initialisation failed with error: " + error.getMessage() + " key: " + appKey);
                }
            }
        });
    }

    /**
     * Set the User consent information for this ad network
     * @param hasUserConsent Whether the user has given consent or not
     * @param gdprConsent gdpr consent string
     */
    @Override
    public void setUserConsent(boolean hasUserConsent, String gdprConsent) {
        // The base class records the consent choice first. The InMobi-specific JSON below is then
        // built from the same two values.
        super.setUserConsent(hasUserConsent, gdprConsent);

        // A fresh object is created on every call, so values from an earlier call never carry over
        // into the new consent data.
        m_consentObject = new JSONObject();

        try {
            // The consent flag is the user's choice. The gdpr flag depends only on whether the
            // consent string is non-null and non-empty: null or "" gives "0", while "abc" gives
            // "1".
            m_consentObject.put("gdpr_consent_available", hasUserConsent);
            m_consentObject.put("gdpr", (gdprConsent != null) && (!gdprConsent.isEmpty()) ? "1" : "0");
            // With org.json, putting a null value removes the key, so a null consent string leaves
            // gdpr_consent out of the object entirely instead of storing a null.
            m_consentObject.put("gdpr_consent", gdprConsent);
        } catch (JSONException e ) {
            // If a put fails, the exception is only logged. The partly filled object is still
            // stored and, once the SDK is initialised, still sent.
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }

        // Before initialisation the object is only kept for init to pass along. After
        // initialisation it must be pushed to the SDK here, because init will not run again.
        if(isInitialised()){
            InMobiSdk.updateGDPRConsent(m_consentObject);
        }
    }

    /**************************************************************************************************/
    @Nullable
    @Override
    public String getBidderToken(String placement)
    {
        // The placement argument is ignored. The token comes from the SDK as a whole, so every
        // placement gets the same value, and it may be null.
        return InMobiSdk.getToken();
    }

    /**
     * Builds one listener shared by whichever slot gets a new ad, then fills either the bidding
     * slot or the waterfall slot depending on the entry type.
     */
    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // Every handler below checks the bidding slot first and then the waterfall slot. An event
        // whose ad sits in neither slot, for example one replaced by a later load, is logged but
        // not forwarded. With no callbacks set, nothing is forwarded at all.
        InterstitialAdEventListener listener = new InterstitialAdEventListener() {
            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                // The log line runs before the callback check, so events still show up in the log
                // when no callbacks are registered.
                AlmadaLogger.getInstance().log("[INMOBI] Interstitial ad shown");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
                    }
                }
            }

            // A failed show leaves the slot filled. The same ad can therefore be shown again by a
            // later showInterstitialAd call.
            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Failed to show Interstitial ad");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoBidding, "sdk_error");
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, "sdk_error");
                    }
                }
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Interstitial ad closed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                        // Clearing the slot after close makes showInterstitialAd skip this
                        // consumed ad. Without it, the next show call would reuse an ad that has
                        // already been displayed.
                        interstitialAdLoader.adBiddingObject = null;
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
                        interstitialAdLoader.adWaterfallObject = null;
                    }
                }
            }

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                AlmadaLogger.getInstance().log("[INMOBI] Interstitial loaded successfully");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                AlmadaLogger.getInstance().log("[INMOBI] Failed to load Interstitial ad: " + inMobiAdRequestStatus.getMessage());
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        // The reason text comes straight from the SDK's request status. The slot
                        // is cleared, so a later show call ignores this failed ad.
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, inMobiAdRequestStatus.getMessage());
                        interstitialAdLoader.adBiddingObject = null;
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, inMobiAdRequestStatus.getMessage());
                        interstitialAdLoader.adWaterfallObject = null;
                    }
                }
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                AlmadaLogger.getInstance().log("[INMOBI] Clicked Interstitial ad");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
                    }
                }
            }

            // An impression is reported separately from onAdDisplayed, under its own callback
            // name.
            @Override
            public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Interstitial ad impression data loaded");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                    } else if (interstitialAdLoader.adWaterfallObject != null && interstitialAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
                    }
                }
            }
        };

        // Load Waterfall
        if (waterfall.type.equals("bid")) {
            // Only the exact, case-sensitive type "bid" takes this branch; any other value uses
            // the plain load below. Long.parseLong throws NumberFormatException for a non-numeric
            // placement id, and that happens before the slot is assigned, so the slot keeps its
            // previous ad.
            interstitialAdLoader.adBiddingObject = new InMobiInterstitial(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()), listener);
            // The bid markup is turned into bytes with the platform default charset, which is
            // UTF-8 on Android, and handed to the SDK to render.
            interstitialAdLoader.adBiddingObject.load(waterfall.bid.adm.getBytes());
        } else {
            interstitialAdLoader.adWaterfallObject = new InMobiInterstitial(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()), listener);
            // Waterfall ads are loaded with no payload, so the SDK requests the ad itself for this
            // placement id.
            interstitialAdLoader.adWaterfallObject.load();
        }
    }

    /**
     * Rewarded ads also use InMobiInterstitial and follow the interstitial flow, but they report
     * to the rewarded loader and its callbacks and add a reward event.
     */
    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
        // This is a separate listener object bound to rewardedAdLoader. Sharing the interstitial
        // listener would send rewarded events to the interstitial callbacks.
        InterstitialAdEventListener listener = new InterstitialAdEventListener() {
            @Override
            public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad shown");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoBidding);
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad failed to show");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoBidding, "sdk_error");
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, "sdk_error");
                    }
                }
            }

            @Override
            public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad closed");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoBidding);
                        // As with interstitials, clearing the slot on close stops showRewardedAd
                        // from displaying an ad that has already been consumed.
                        rewardedAdLoader.adBiddingObject = null;
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
                        rewardedAdLoader.adWaterfallObject = null;
                    }
                }
            }

            // The reward map supplied by the SDK is not read. The user is rewarded with only the
            // matching slot's ad info.
            @Override
            public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad reward user");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoBidding);
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad loaded successfully");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoBidding);
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                AlmadaLogger.getInstance().log("[INMOBI] Failed to load rewarded ad: " + inMobiAdRequestStatus.getMessage());
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoBidding, false, inMobiAdRequestStatus.getMessage());
                        rewardedAdLoader.adBiddingObject = null;
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, inMobiAdRequestStatus.getMessage());
                        // Clearing the waterfall slot here makes showRewardedAd a no-op for this
                        // failed ad, unless a bidding ad for the same placement is waiting.
                        rewardedAdLoader.adWaterfallObject = null;
                    }
                }
            }

            @Override
            public void onAdClicked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
                AlmadaLogger.getInstance().log("[INMOBI] Clicked rewarded ad");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoBidding);
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdImpression(@NonNull InMobiInterstitial inMobiInterstitial) {
                AlmadaLogger.getInstance().log("[INMOBI] Rewarded ad impression loaded");
                if (rewardedAdLoader.rewardedAdCallbacks != null) {
                    if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adBiddingObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoBidding);
                    } else if (rewardedAdLoader.adWaterfallObject != null && rewardedAdLoader.adWaterfallObject.equals(inMobiInterstitial)) {
                        rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
                    }
                }
            }
        };

        // Load Waterfall
        if (waterfall.type.equals("bid")) {
            rewardedAdLoader.adBiddingObject = new InMobiInterstitial(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()), listener);
            rewardedAdLoader.adBiddingObject.load(waterfall.bid.adm.getBytes());
        } else {
            rewardedAdLoader.adWaterfallObject = new InMobiInterstitial(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()), listener);
            rewardedAdLoader.adWaterfallObject.load();
        }
    }

    /**
     * Banners get a listener with no display-failure or dismissal handlers. Banner slots are
     * therefore cleared only on load failure or by destroyBanner.
     */
    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall) {
        // Unlike the interstitial listener, this one is attached with setListener after the banner
        // is built, because the banner constructor takes only the context and the placement id.
        BannerAdEventListener listener = new BannerAdEventListener() {
            @Override
            public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
                AlmadaLogger.getInstance().log("[INMOBI] Banner ad shown");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                AlmadaLogger.getInstance().log("[INMOBI] Banner ad loaded successfully");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);
                    }
                }

                // This runs on every successful load, even with no callbacks registered or when
                // neither slot matched. addBannerToView picks the banner using currentAdIsBidding,
                // not the banner named in this event.
                addBannerToView();
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                AlmadaLogger.getInstance().log("[INMOBI] Failed to load banner ad: " + inMobiAdRequestStatus.getMessage());
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, inMobiAdRequestStatus.getMessage());
                        bannerAdLoader.adBiddingObject = null;
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, inMobiAdRequestStatus.getMessage());
                        bannerAdLoader.adWaterfallObject = null;
                    }
                }

                // This runs after the matched slot is cleared. Only the banner that failed is
                // destroyed, so a banner held in the other slot stays on screen.
                inMobiBanner.destroy();
            }

            // The click data map from the SDK is not passed on; only the matching slot's ad info
            // reaches the callback.
            @Override
            public void onAdClicked(@NonNull InMobiBanner inMobiBanner, @NonNull Map<Object, Object> map) {
                AlmadaLogger.getInstance().log("[INMOBI] Banner ad clicked");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
                    }
                }
            }

            @Override
            public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
                AlmadaLogger.getInstance().log("[INMOBI] Banner ad impression shown");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                    } else if (bannerAdLoader.adWaterfallObject != null && bannerAdLoader.adWaterfallObject.equals(inMobiBanner)) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                    }
                }
            }

        };

        // Load Waterfall
        if (waterfall.type.equals("bid")) {
            // Both branches set up the banner the same way before loading: a 320 by 50 size
            // matching the layout in addBannerToView, a rotate animation, and auto-refresh turned
            // off so each new banner needs a new load call.
            bannerAdLoader.adBiddingObject = new InMobiBanner(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()));
            bannerAdLoader.adBiddingObject.setBannerSize(320, 50);
            bannerAdLoader.adBiddingObject.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
            bannerAdLoader.adBiddingObject.setEnableAutoRefresh(false);
            bannerAdLoader.adBiddingObject.setListener(listener);
            // The bid branch renders the supplied markup. The waterfall branch below lets the SDK
            // request its own ad.
            bannerAdLoader.adBiddingObject.load(waterfall.bid.adm.getBytes());
        } else {
            bannerAdLoader.adWaterfallObject = new InMobiBanner(unityActivity.getApplicationContext(), Long.parseLong(waterfall.config.GetId()));
            bannerAdLoader.adWaterfallObject.setBannerSize(320, 50);
            bannerAdLoader.adWaterfallObject.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
            bannerAdLoader.adWaterfallObject.setEnableAutoRefresh(false);
            bannerAdLoader.adWaterfallObject.setListener(listener);
            bannerAdLoader.adWaterfallObject.load();
        }
    }

    /**
     * The bidding ad is chosen only when its ad info's placement equals the requested one.
     * Otherwise any waterfall ad is shown, whatever its placement. For example, with bidding info
     * for "main" and a request for "pause", the waterfall ad plays if it exists. With neither,
     * nothing happens and no callback fires.
     */
    @Override
    protected void showInterstitialAd(String placement) {
        // Is there a bidding ad to show & is the placement the same
        if (interstitialAdLoader.adBiddingObject != null && interstitialAdLoader.adInfoBidding != null && interstitialAdLoader.adInfoBidding.placement.equals(placement)) {
            // The result of the show attempt comes back through the listener, as either
            // onAdDisplayed or onAdDisplayFailed.
            interstitialAdLoader.adBiddingObject.show();
        }

        // Is there a waterfall ad to show
        else if (interstitialAdLoader.adWaterfallObject != null) {
            interstitialAdLoader.adWaterfallObject.show();
        }
    }

    /**
     * The rewarded ad is chosen the same way as the interstitial: a bidding ad only for a matching
     * placement, otherwise the waterfall ad for any placement.
     */
    @Override
    protected void showRewardedAd(String placement) {
        // Is there a bidding ad to show & is the placement the same
        if (rewardedAdLoader.adBiddingObject != null && rewardedAdLoader.adInfoBidding != null && rewardedAdLoader.adInfoBidding.placement.equals(placement)) {
            rewardedAdLoader.adBiddingObject.show();
        }

        // Is there a waterfall ad to show
        else if (rewardedAdLoader.adWaterfallObject != null) {
            rewardedAdLoader.adWaterfallObject.show();
        }
    }

    /**
     * Takes the slot that currentAdIsBidding selects and first detaches it from any previous
     * parent, since Android refuses to add a view that already has a parent. It then adds the
     * banner to the activity's content view at the bottom centre. The 320 by 50 size is converted
     * to device pixels with UtilityClass.sizeToDevicePixels, so the banner looks the same size on
     * screens of different density.
     */
    @Override
    protected void addBannerToView() {
        // Do we have a banner to display
        if (bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        // Get banner object
        View bannerObject = (bannerAdLoader.currentAdIsBidding) ? bannerAdLoader.adBiddingObject : bannerAdLoader.adWaterfallObject;

        // If banner is already has a parent, remove it
        if (bannerObject.getParent() != null && bannerObject.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerObject.getParent()).removeView(bannerObject);
        }

        // Create layout settings
        FrameLayout.LayoutParams bannerLP = new FrameLayout.LayoutParams(
                UtilityClass.sizeToDevicePixels(unityActivity, 320),
                UtilityClass.sizeToDevicePixels(unityActivity, 50),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );

        // Add to content
        unityActivity.addContentView(bannerObject, bannerLP);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the banner keeps its space in the layout. The
     * visibility change applies to both slots at once.
     */
    @Override
    public void setBannersVisible(boolean visible) {
        // Do we have a banner to display
        if (bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        // Each slot is checked separately because one can be filled while the other is null.
        if (bannerAdLoader.adBiddingObject != null) {
            bannerAdLoader.adBiddingObject.setVisibility(((visible) ? View.VISIBLE : View.INVISIBLE));
        }

        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.setVisibility(((visible) ? View.VISIBLE : View.INVISIBLE));
        }
    }

    /**
     * Destroys both slots and nulls them. Afterwards addBannerToView and setBannersVisible return
     * at their empty-slot check until a new banner loads.
     */
    @Override
    public void destroyBanner() {
        // Do we have a banner to destroy
        if (bannerAdLoader.adBiddingObject == null && bannerAdLoader.adWaterfallObject == null) {
            return;
        }

        if (bannerAdLoader.adBiddingObject != null) {
            // The SDK object is destroyed before the reference is dropped, so the banner is not
            // left loaded with nothing holding it.
            bannerAdLoader.adBiddingObject.destroy();
            bannerAdLoader.adBiddingObject = null;
        }

        if (bannerAdLoader.adWaterfallObject != null) {
            bannerAdLoader.adWaterfallObject.destroy();
            bannerAdLoader.adWaterfallObject = null;
        }
    }

    /**
     * The version string is read straight from the SDK each call and is not cached here.
     */
    @NonNull
    @Override
    public String getSDKVersion() {
        return InMobiSdk.getVersion();
    }
}
