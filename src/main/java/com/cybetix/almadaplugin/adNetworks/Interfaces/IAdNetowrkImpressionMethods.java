/*
 * Contract that each ad network adapter fulfils for the plugin. It covers setup with an activity
 * and app credentials, and one callback listener per ad format plus one for initialisation. It
 * also covers loading and showing ads, consent, banner view control, and lookup of bidder tokens,
 * placement ids, preloaded ads, SDK version and ad units.
 */
package com.cybetix.almadaplugin.adNetworks.Interfaces;

import android.app.Activity;
import android.widget.ImageView;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkInitialisationCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;

import java.util.List;
import java.util.Map;

public interface IAdNetowrkImpressionMethods {

    /**
     * Takes the hosting activity together with the network's app id and key.
     */
    public void init(Activity unityActivity, String appId, String appKey);
    public void setAdNetworkName(String name);
    public void setRewardedAdCallbackListener(IAlmadaRewardedAdCallbacks callbackListener);
    public void setInterstitialAdCallbackListener(IAlmadaInterstitialAdCallbacks callbackListener);
    public void setBannerAdCallbackListener(IAlmadaBannerAdCallbacks callbackListener);
    public void setAdNetworkInitialisationCallbackListener(IAdNetworkInitialisationCallbacks callbackListener);
    public String getAdNetworkName();
    public String getBidderToken(String placementId);
    /**
     * waterfallIndex, cpmFloor and isSecondAuction are passed straight through from the caller.
     */
    public void loadAd(final AdNetworkData adNetwork, final int waterfallIndex, float cpmFloor, boolean isSecondAuction);
    /**
     * Showing needs both the ad unit id and the placement id.
     */
    public void showAd(String adUnitId, String placementId);
    public void setUserConsent(boolean IsConsent,String ConsentString);
    /**
     * Pair with getFailedToInitialiseError to tell a pending or failed setup apart from a ready
     * one.
     */
    public boolean isInitialised();
    public String getFailedToInitialiseError();
    /**
     * Banners are placed under the given ImageView; destroyBanner and setBannersVisible act on the
     * banner it holds.
     */
    public void setBannerParent(ImageView parent);
    public void destroyBanner();
    public void setBannersVisible(boolean visible);
    public Map<String, Object> getPreloadedAds();
    /**
     * Resolves a placement id from one waterfall entry of an ad response.
     */
    public String getPlacementID(AdResponseData.Waterfall wf);
    public String getSDKVersion();
    public List<AppInitResponseData.AdUnit> getAdUnits();
    /**
     * Counterpart of getAdUnits, taking the ad unit list from the app init response.
     */
    public void setAdUnits(List<AppInitResponseData.AdUnit> adUnits);

}
