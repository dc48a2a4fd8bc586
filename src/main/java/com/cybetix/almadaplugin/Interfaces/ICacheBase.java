/*
 * Declares the cache contract for loaded ads, with every operation keyed by ad unit id so each
 * unit keeps its own cached and selected ads, soft cache limit and waterfall. Implementers answer
 * availability and limit queries, add and fetch cached ads, promote a cached ad to selected, and
 * return the cached ads and their values as raw lists.
 */
package com.cybetix.almadaplugin.Interfaces;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public interface ICacheBase {
    public boolean isAdAvailableFromTheCache(String adUnitId);
    public boolean iscachedlimitreached(String adUnitId);
    public boolean canAdBeCached(String adUnitId,SelectedAdNetworkInfo adInfo);
    public boolean addAdToTheCache(String adUnitId,SelectedAdNetworkInfo adInfo);
    public SelectedAdNetworkInfo getAdFromTheCache(String adUnitId,boolean isLoaded);
    public SelectedAdNetworkInfo getCachedOrSelectedAdBasedOnId(String adUnitId,String adId);
    /**
     * Two overloads let callers check either by a network info object or by a network id string.
     */
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId,SelectedAdNetworkInfo adInfo);
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId,String adNetworkId);
    public void removeSelectedAd(String adUnitId);
    public void markCachedAdAsSelected(String adUnitId);
    public boolean isAdCached(String adUnitId,String adId);
    public float getCacheWinningValue(String adUnitId);
    public int getCacheLimitSoft(String adUnitId);
    public SelectedAdNetworkInfo getSelectedAd(String adUnitId);
    public void updateAdRequestIdOnCachedAds(String adUnitId,String newAdRequestId);
    public void updateWaterfallArray(String adUnitId,List<AdResponseData.Waterfall> waterfall);
    public boolean isSelectedAdAvailable(String adUnitId);
    public void setCacheLimitSoft(String adUnitId,int cacheLimit);
    int getCurrentCacheCount(String adUnitId);
    public ArrayList getAllCachedAdsRaw(String adUnitId);
    public ArrayList getAllCachedAdsECPMs(String adUnitId);
    public ArrayList getAllCachedAds(String adUnitId);
}
