/*
 * Front for ad caching per ad unit. Every ICacheBase call is passed unchanged to one caching
 * strategy built in the constructor. That strategy decides whether a network's ad becomes the
 * selected ad for a unit, goes into the cache behind it, or is turned away. The instance also
 * registers itself for ad request callbacks, so each successful response's waterfall list reaches
 * the strategy without the caller doing anything.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ICacheBase;

import java.util.ArrayList;
import java.util.List;

// Class function is to make decisions based off the ad networks bids and cache ads as needed, to faciliate 2nd level caching
public class CacheManager implements ICacheBase, AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks
{
    /**
     * Set once in the constructor to a WaterfallAndBiddingCaching instance, which holds the
     * selected ads, cached ads, counts and soft limits keyed by ad unit id.
     */
    private CacheBase m_adCachingSystem;

    public CacheManager(AdNetworkInitialisationManagerBase initialisationManager)
    {
        m_adCachingSystem = new WaterfallAndBiddingCaching(initialisationManager);
        // Done after the strategy is built, since onAdRequestSuccess forwards into
        // m_adCachingSystem and would fail on a null field.
        AdsRequestManager.registerForAdsRequestCallBack(this);
    }

    @Override
    public boolean canAdBeCached(String adUnitId, SelectedAdNetworkInfo adNetworkToCache)
    {
       // With the bidding strategy the checks run in this order: a selected ad marked mustShow
       // blocks everything, and a new mustShow or banner ad is always accepted. A duplicate of a
       // cached or selected network is refused, and only zero-impact preloads go on to the
       // second-auction, aggregator, cache-limit and bid-threshold tests.
       return m_adCachingSystem.canAdBeCached(adUnitId, adNetworkToCache);
    }

    @Override
    public boolean isSelectedAdAvailable(String adUnitId) {
        return m_adCachingSystem.isSelectedAdAvailable(adUnitId);
    }

    @Override
    public int getCurrentCacheCount(String adUnitId)
    {
        return m_adCachingSystem.getCurrentCacheCount(adUnitId);
    }

    @Override
    public void setCacheLimitSoft(String adUnitId, int limit)
    {
        m_adCachingSystem.setCacheLimitSoft(adUnitId, limit);
    }

    @Override
    public float getCacheWinningValue(String adUnitId) {
        return m_adCachingSystem.getCacheWinningValue(adUnitId);
    }

    @Override
    public boolean addAdToTheCache(String adUnitId, SelectedAdNetworkInfo adNetworkToAdd) {
        // True means the ad is now the selected ad and can be shown. False means it was put in the
        // cache behind the selected ad or refused, for example a 0.5 bid arriving while a 1.0 bid
        // is selected.
        return m_adCachingSystem.addAdToTheCache(adUnitId, adNetworkToAdd);
    }

    @Override
    public void updateAdRequestIdOnCachedAds(String adUnitId, String adRequestId) {
        m_adCachingSystem.updateAdRequestIdOnCachedAds(adUnitId, adRequestId);
    }

    @Override
    public SelectedAdNetworkInfo getAdFromTheCache(String adUnitId, boolean clearFromTheCache) {
        return m_adCachingSystem.getAdFromTheCache(adUnitId, clearFromTheCache);
    }

    @Override
    public SelectedAdNetworkInfo getSelectedAd(String adUnitId) {
        return m_adCachingSystem.getSelectedAd(adUnitId);
    }

    @Override
    public void removeSelectedAd(String adUnitId) {
         m_adCachingSystem.removeSelectedAd(adUnitId);
    }

    @Override
    public boolean isAdAvailableFromTheCache(String adUnitId) {
        return m_adCachingSystem.isAdAvailableFromTheCache(adUnitId);
    }

    @Override
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId, SelectedAdNetworkInfo AdNetworkToCheck) {
        return m_adCachingSystem.isAdNetworkAlreadyCachedOrSelected(adUnitId, AdNetworkToCheck);
    }

    @Override
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId, String adNetworkId) {
        return m_adCachingSystem.isAdNetworkAlreadyCachedOrSelected(adUnitId, adNetworkId);
    }

    @Override
    public void markCachedAdAsSelected(String adUnitId) {
        m_adCachingSystem.markCachedAdAsSelected(adUnitId);
    }

    @Override
    public void updateWaterfallArray(String adUnitId, List<AdResponseData.Waterfall> waterfallArray) {
        m_adCachingSystem.updateWaterfallArray(adUnitId, waterfallArray);
    }

    @Override
    public ArrayList getAllCachedAds(String adUnitId) {
        return m_adCachingSystem.getAllCachedAds(adUnitId);
    }

    @Override
    public ArrayList getAllCachedAdsRaw(String adUnitId) {
        return m_adCachingSystem.getAllCachedAdsRaw(adUnitId);
    }

    @Override
    public ArrayList getAllCachedAdsECPMs(String adUnitId) {
        return m_adCachingSystem.getAllCachedAdsECPMs(adUnitId);
    }

    @Override
    public SelectedAdNetworkInfo getCachedOrSelectedAdBasedOnId(String adUnitId, String id) {
        return m_adCachingSystem.getCachedOrSelectedAdBasedOnId(adUnitId, id);
    }

    @Override
    public int getCacheLimitSoft(String adUnitId) {
        return m_adCachingSystem.getCacheLimitSoft(adUnitId);
    }

    @Override
    public boolean isAdCached(String adUnitId, String id) {
        // Looks the id up by walking the unit's cached list as AdResponseData.Waterfall entries; a
        // unit with no cached list gives false.
        return m_adCachingSystem.isAdCached(adUnitId, id);
    }

    @Override
    public boolean iscachedlimitreached(String adUnitId) {
        return m_adCachingSystem.iscachedlimitreached(adUnitId);
    }


    @Override
    public void onAdRequestSuccess(AdResponseData responseData, String adUnitId)
    {
        // Update the waterfall array for this ad unit from the response
        updateWaterfallArray(adUnitId, responseData.waterfall);
    }

    /**
     * Failures change nothing in the cache; ads already selected or cached for the unit stay as
     * they are.
     */
    @Override
    public void onAdRequestFailure(String errorMessage, String adUnitId)
    {

    }
}
