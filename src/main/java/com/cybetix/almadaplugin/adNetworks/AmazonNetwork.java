/*
 * Connects the Amazon publisher ads SDK to the plugin's bidding flow for banner and interstitial
 * ad units. On init it registers the app and requests one bid per configured ad unit. Each
 * successful bid is stored in preloadedAds under the ad unit id, together with the mediation hints
 * and a nested response map. Later, loadBannerAd and loadInterstitialAd look up that cached bid
 * and pass its hints to the SDK view's fetchAd. The listener callbacks report results to the
 * loader callbacks and, once a bid has been used, remove it and request a new one for the same
 * slot.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.Data.AmazonAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The three type arguments are the interstitial, rewarded and banner ad objects; this network
 * supplies no rewarded object, so that slot is Void.
 */
public class AmazonNetwork extends BaseAdNetwork<DTBAdInterstitial, Void, DTBAdView> {

    /**
     * Maps ad unit id to its cached AmazonAdInfo bid; it stays null until init runs, so no preload
     * or load may happen before init.
     */
    private Map<String, Object> preloadedAds;

    @Override
    public Map<String, Object> getPreloadedAds() {
        return preloadedAds;
    }

    @Override
    public void init(Activity activity, String appId, String appKey) {
        super.init(activity, appId, appKey);
        // The map is created before preloading starts, because every successful preload callback
        // writes into it.
        preloadedAds = new HashMap<>();
        AlmadaLogger.getInstance().log("[AMAZON] Init amazon");
        // Registers the app id with the SDK against the host activity; the bid requests below
        // depend on this registration.
        AdRegistration.getInstance(appId, unityActivity);
        // Testing mode and SDK logging both follow the plugin's single test-mode flag, so test
        // builds get test bids and verbose logs together.
        AdRegistration.enableTesting(AdNetworksManager.getInstance().IsTestMode);
        AdRegistration.useGeoLocation(true);
        AdRegistration.enableLogging(AdNetworksManager.getInstance().IsTestMode);
        // Initialisation is reported before any bid has arrived, so an early load call can find no
        // cached bid and report not_filled.
        onAdNetworkInitialised();

        preloadAdsForAllAdUnits();
    }

    @Override
    public String getSDKVersion() {
        return AdRegistration.getVersion();
    }

    @Override
    public String getBidderToken(String placement_unit_id) {
        return null;
    }

    private void preloadAdsForAllAdUnits() {
        // Each ad unit must have at least one bidding placement config; only the first one's
        // placement id is used as the slot UUID.
        for (int i = 0; i < adUnits.size(); i++) {
            preloadAdForAdUnit(adUnits.get(i).bidding_placements_configs.get(0).GetPlacementId(), adUnits.get(i).id, adUnits.get(i).ad_type);
        }
    }

    private void preloadAdForAdUnit(String slotUUID, String id, String type) {
        // Requests are tagged as custom mediation, and the bid info they return is later handed to
        // fetchAd as mediation hints.
        DTBAdRequest adLoader = new DTBAdRequest(new DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION));
        AlmadaLogger.getInstance().log("[AMAZON] try loading ad for UUID: " + slotUUID);
        // Only the exact type "banner" gets the fixed 320x50 size; every other type string is
        // requested as an interstitial slot.
        if (type.equals("banner")) {
            adLoader.setSizes(new DTBAdSize(320, 50, slotUUID));
        } else {
            adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotUUID));
        }
        // The request completes asynchronously, and exactly one of the two callbacks below stores
        // or retries the bid.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                AlmadaLogger.getInstance().log("[AMAZON] Failed to load the ad " + adError.getAdLoader().getAdSizes().get(0).getSlotUUID() + ". Error:" + adError.getMessage());
                // A failed request is repeated after 5000 ms on the main looper with the same
                // slot, id and type, and there is no limit on how many times it retries.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preloadAdForAdUnit(slotUUID, id, type);
                    }
                }, 5000);
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // The bid info string is kept as mediation hints, the value passed to fetchAd when
                // the ad is actually loaded.
                String mediationHints = SDKUtilities.getBidInfo(dtbAdResponse);
                
                AmazonAdInfo ai = new AmazonAdInfo();
                ai.slotUUID = slotUUID;
                ai.mediationHints = mediationHints;
                ai.adResponse = buildAdResponseMap(dtbAdResponse);

                if (preloadedAds.containsKey(slotUUID)) {
                    preloadedAds.remove(slotUUID);
                }
                // put replaces any earlier bid stored under the same ad unit id, so each unit
                // holds at most one cached bid.
                preloadedAds.put(id, ai);

                // Listeners are told by ad unit id that a bid is ready, and the branch uses the
                // same banner or interstitial split as the size choice above.
                if (type.equals("banner")) {
                    if (bannerAdLoader.bannerAdCallbacks != null) {
                        bannerAdLoader.bannerAdCallbacks.onBannerAdPreloaded(adNetworkName, id);
                    }
                } else {
                    if (interstitialAdLoader.interstitialAdCallbacks != null) {
                        interstitialAdLoader.interstitialAdCallbacks.onInterstitialAdPreloaded(adNetworkName, id);
                    }
                }
            }
        });
    }

    /**
     * Builds the map {"ads": {pricePoint: {b, kvp, sz, i}}, instrPixelURL, errorCode "200", status
     * "ok"}, so the map holds exactly one ad, keyed by its price point.
     */
    private Map<String, Object> buildAdResponseMap(DTBAdResponse dtbAdResponse) {
        String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);

        HashMap<String, Object> map = new HashMap<>();

        HashMap<String, Object> ads = new HashMap<>();
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("b", dtbAdResponse.getBidId());
        ad.put("kvp", getKeyValuePairDictionaryFromAdResponse(dtbAdResponse));
        // Size is the first requested size written as width "x" height; for a banner request this
        // gives "320x50".
        ad.put("sz", dtbAdResponse.getAdLoader().getAdSizes().get(0).getWidth() + "x" + dtbAdResponse.getAdLoader().getAdSizes().get(0).getHeight());
        ad.put("i", dtbAdResponse.getImpressionUrl());

        ads.put(pricePoint, ad);

        map.put("ads", ads);
        map.put("instrPixelURL", "https://aax-us.amazon-adsystem.com/...");
        map.put("errorCode", "200");
        map.put("status", "ok");
        return map;
    }

    /**
     * This method uses reflection to access the key-values inside the Amazon ad response object
     */
    private Map<?, ?> getKeyValuePairDictionaryFromAdResponse(DTBAdResponse dtbAdResponse) {
        Class<?> objectClass = dtbAdResponse.getClass();

        Field field = null;
        try {
            // If the field is absent, the method returns null and the "kvp" entry of the response
            // map is null.
            field = objectClass.getDeclaredField("kvpDictionary");
        } catch (NoSuchFieldException e) {
            AlmadaLogger.getInstance().log("[AMAZON] couldn't find kvpDictionary field");
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            return null;
        }
        // The field is private to the SDK class, so it must be made accessible before it can be
        // read.
        field.setAccessible(true);

        Map<?, ?> kvp = null;
        try {
            kvp = (Map<?, ?>) field.get(dtbAdResponse);
        } catch (IllegalAccessException e) {
            AlmadaLogger.getInstance().log("[AMAZON] couldn't get kvpDictionary's value");
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            return null;
        }

        return kvp;
    }

    //#region Banner

    @Override
    public void setBannersVisible(boolean isVisible) {
        // Does nothing when no banner view exists. Otherwise it toggles between VISIBLE and
        // INVISIBLE, and INVISIBLE still keeps the view's layout space, unlike GONE.
        if (bannerAdLoader.adBiddingObject == null)
            return;

        bannerAdLoader.adBiddingObject.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void destroyBanner() {
        if (bannerAdLoader.adBiddingObject == null)
            return;

        // The view is destroyed and then the field is cleared, so repeated destroy, show or hide
        // calls become no-ops.
        bannerAdLoader.adBiddingObject.destroy();
        bannerAdLoader.adBiddingObject = null;
    }

    @Override
    protected void addBannerToView() {
        if (bannerAdLoader.adBiddingObject == null)
            return;

        //removing old added view and adding a new one to unityActivity
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(DTBAdUtil.sizeToDevicePixels(320), DTBAdUtil.sizeToDevicePixels(50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A View can have only one parent, and adding one that is still attached throws, so it is
        // detached from any previous container first.
        if (bannerAdLoader.adBiddingObject != null && bannerAdLoader.adBiddingObject.getParent() != null && bannerAdLoader.adBiddingObject.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdLoader.adBiddingObject.getParent()).removeView(bannerAdLoader.adBiddingObject);
        }
        unityActivity.addContentView(bannerAdLoader.adBiddingObject, adParams);
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterFallBidder) {
        // The view and its listener are created before the cached bid is checked, and every
        // callback reads the current adInfoBidding for its ad unit and slot.
        bannerAdLoader.adBiddingObject = new DTBAdView(unityActivity, new DTBAdBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Banner ad loaded");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoBidding);

                    // The view is attached to the screen only after a successful load, and only
                    // when banner callbacks are registered.
                    addBannerToView();

                    // The cached bid has now been spent, so it is removed and a fresh preload is
                    // started for the same slot and ad unit.
                    preloadedAds.remove(bannerAdLoader.adInfoBidding.adUnit);
                    preloadAdForAdUnit(bannerAdLoader.adInfoBidding.placement, bannerAdLoader.adInfoBidding.adUnit, "banner");
                }
            }

            @Override
            public void onAdError(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Banner ad error");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "not_filled");
                }

                // The fetch used the bid, so it is dropped and a new one requested.
                preloadedAds.remove(bannerAdLoader.adInfoBidding.adUnit);
                preloadAdForAdUnit(bannerAdLoader.adInfoBidding.placement, bannerAdLoader.adInfoBidding.adUnit, "banner");

                // A failed banner view is destroyed so that a later load starts with a new view.
                destroyBanner();
            }

            @Override
            public void onAdFailed(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Banner ad failed to load");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "not_filled");
                }

                preloadedAds.remove(bannerAdLoader.adInfoBidding.adUnit);
                // Same handling as onAdError: report not_filled, discard the spent bid, request a
                // new one, then destroy the view.
                preloadAdForAdUnit(bannerAdLoader.adInfoBidding.placement, bannerAdLoader.adInfoBidding.adUnit, "banner");

                destroyBanner();
            }

            @Override
            public void onAdClicked(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Banner ad clicked");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdOpen(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Banner ad opened");

                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onImpressionFired(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] impression for banner ad");
                if (bannerAdLoader.bannerAdCallbacks != null) {
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdClosed(View view) { }

            @Override
            public void onAdLeftApplication(View view) { }
        });

        // The cached bid is looked up by ad unit id, the same key that preloadAdForAdUnit stores
        // under.
        AmazonAdInfo ai = (AmazonAdInfo) preloadedAds.get(bannerAdLoader.adInfoBidding.adUnit);

        if (ai == null) {
            //banner ad isn't loaded yet
            if (bannerAdLoader.bannerAdCallbacks != null) {
                // With no cached bid yet, the failure is reported at once and fetchAd is never
                // called, so no listener callback follows.
                bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoBidding, false, "not_filled");
            }
            return;
        }

        // fetchAd receives the stored mediation hints, and the result arrives through the listener
        // above.
        bannerAdLoader.adBiddingObject.fetchAd(ai.mediationHints);
    }

    //#endregion

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall) {
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall) {
        // The interstitial object is replaced on every load, and showInterstitialAd shows
        // whichever object was created last.
        interstitialAdLoader.adBiddingObject = new DTBAdInterstitial(unityActivity, new DTBAdInterstitialListener() {
            @Override
            public void onAdLoaded(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Interstitial ad loaded");
                // A successful load keeps the cached bid in place; it is only replaced on close or
                // on a failure.
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdError(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Interstitial ad error");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "not_filled");
                }
                // The fetch used the bid, so it is dropped and a new one requested.
                preloadedAds.remove(interstitialAdLoader.adInfoBidding.adUnit);
                // A failed interstitial fetch gets the same treatment as a failed banner, reported
                // as not_filled with the bid requested again, but no object is destroyed here.
                preloadAdForAdUnit(interstitialAdLoader.adInfoBidding.placement, interstitialAdLoader.adInfoBidding.adUnit, "interstitial");
            }

            @Override
            public void onAdFailed(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] Interstitial ad failed to load");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "not_filled");
                }
                preloadedAds.remove(interstitialAdLoader.adInfoBidding.adUnit);
                preloadAdForAdUnit(interstitialAdLoader.adInfoBidding.placement, interstitialAdLoader.adInfoBidding.adUnit, "interstitial");
            }

            @Override
            public void onAdClicked(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] interstitial ad clicked");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdOpen(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] interstitial ad opened");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdClosed(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] interstitial ad closed");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoBidding);
                }

                // The interstitial bid is dropped and a new one requested on close, or when its
                // fetch fails. Until then the same entry stays in preloadedAds.
                preloadedAds.remove(interstitialAdLoader.adInfoBidding.adUnit);
                preloadAdForAdUnit(interstitialAdLoader.adInfoBidding.placement, interstitialAdLoader.adInfoBidding.adUnit, "interstitial");
            }

            @Override
            public void onImpressionFired(View view) {
                AlmadaLogger.getInstance().log("[AMAZON] impression for interstitial ad");
                if (interstitialAdLoader.interstitialAdCallbacks != null) {
                    interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoBidding);
                }
            }

            @Override
            public void onAdLeftApplication(View view) { }
        });

        // The bid is looked up by ad unit id; if it is missing, the failure is reported
        // immediately instead of calling fetchAd.
        AmazonAdInfo ai = (AmazonAdInfo) preloadedAds.get(interstitialAdLoader.adInfoBidding.adUnit);

        if (ai == null) {
            //interstitial ad isn't loaded yet
            if (interstitialAdLoader.interstitialAdCallbacks != null) {
                interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoBidding, false, "not_filled");
            }
            return;
        }
        // Loading sets up the interstitial only; it appears on screen when showInterstitialAd is
        // called.
        interstitialAdLoader.adBiddingObject.fetchAd(ai.mediationHints);
    }

    @Override
    protected void showRewardedAd(String placement) {
    }

    @Override
    protected void showInterstitialAd(String placement) {
        // Nothing happens if no interstitial load has created an object yet.
        if (interstitialAdLoader.adBiddingObject != null) {
            interstitialAdLoader.adBiddingObject.show();
        }
    }
}
