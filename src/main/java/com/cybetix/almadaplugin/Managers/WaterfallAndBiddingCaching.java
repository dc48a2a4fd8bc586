package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class WaterfallAndBiddingCaching extends CacheBase{

    public WaterfallAndBiddingCaching(AdNetworkInitialisationManagerBase initialisationManager)
    {
        super(initialisationManager);
    }


    /**
     * The order of checks matters: a must-show selected ad blocks everything, even another
     * must-show, and banners skip the duplicate check.
     */
    @Override
    public boolean canAdBeCached(String adUnitId, SelectedAdNetworkInfo adNetworkToCache) {

        int currentCacheCount = (cacheCount.get(adUnitId) == null) ? 0 : cacheCount.get(adUnitId);
        // An unset limit counts as 0, so with nothing cached the waterfall check below sees 0 >= 0
        // and refuses.
        int currentCacheLimit = (cacheLimitSoft.get(adUnitId) == null) ? 0 : cacheLimitSoft.get(adUnitId);

        if(selectedAds.get(adUnitId) != null && selectedAds.get(adUnitId).mustShow)
        {
            return false;
        }

        if(adNetworkToCache.mustShow)
        {
            return true;
        }

        if (adNetworkToCache.adType.equals("banner"))
        {
            return true;
        }

        //  must not add if already cached
        if(isAdNetworkAlreadyCachedOrSelected(adUnitId, adNetworkToCache))
        {
            return false;
        }

        // Only zero-impact preloads go on to the limit and threshold checks; any other ad is
        // accepted once it is not a duplicate.
        if(adNetworkToCache.isZeroImpactPreload == false)
        {
            return  true;
        }

        //   must add if second auction
        if (adNetworkToCache.isSecondAuction)
        {
            return true;
        }
        //  can cache if aggregator
        if (adNetworkToCache.isAggregator)
        {
            return true;
        }

        //  if waterfall ad and cache is full
        if(adNetworkToCache.type.equals("waterfall") && currentCacheCount >= currentCacheLimit)
        {
            return false;
        }

        // The bid checks need a selected ad to compare against; with none selected the ad is
        // accepted.
        if (selectedAds.get(adUnitId) != null)
        {
            //  if ad network bid is lower than any cached ad, disregard
            if (isBiddingAdLowerThanAnyCachedAd(adNetworkToCache, selectedAds.get(adUnitId)))
            {
                AlmadaLogger.getInstance().log("[ALMADA] cannot cache ad, bid lower than cached ad : " + adNetworkToCache.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToCache.bid);

                return false;
            }

            //  if ad network bid is lower than threshold disregard
            if (isAdLowerThanCurrentThreshold(adNetworkToCache.bid, selectedAds.get(adUnitId)))
            {
                AlmadaLogger.getInstance().log("[ALMADA] cannot cache ad, bid lower than threshold : " + adNetworkToCache.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToCache.bid);
                return false;
            }
        }
        return true;
    }


    // returns if the ad can be shown now
    @Override
    public boolean addAdToTheCache(String adUnitId, SelectedAdNetworkInfo adNetworkToAdd)
    {
        // The first ad for a unit is always selected.
        if(selectedAds.get(adUnitId) == null)
        {
            markAdAsSelected(adUnitId, adNetworkToAdd);
            return true;
        }

        // if ad already selected but the new ad must be shown
        if(selectedAds.get(adUnitId) != null && adNetworkToAdd.mustShow == true)
        {
            markAdAsSelected(adUnitId, adNetworkToAdd);
            return true;
        }

        // if adAlreadySelected but if adNetwork can become the new winner
        if (selectedAds.get(adUnitId) != null && adNetworkToAdd.isSecondAuction && adNetworkToAdd.hasTimedOut == false)
        {
            markAdAsSelected(adUnitId, adNetworkToAdd);
            return true;
        }

        if(adNetworkToAdd.adType.equals("banner"))
        {
            markAdAsSelected(adUnitId, adNetworkToAdd);
            return true;
        }
        else
        {
            //  if it's the new winner and doesn't trigger second auction
            if ((adNetworkToAdd.bid > selectedAds.get(adUnitId).bid && !selectedAds.get(adUnitId).isSecondAuction && !selectedAds.get(adUnitId).mustShow && !selectedAds.get(adUnitId).delivered) || (adNetworkToAdd.isSecondAuction && adNetworkToAdd.hasTimedOut == false))
            {
                //  if we can actually cache this bid ad
                if (selectedAds.get(adUnitId).canBeCached || !selectedAds.get(adUnitId).type.equals("bid"))
                {
                    //  if cached ad can and should be cached, cache ad
                    if (!isAdLowerThanCurrentThreshold(selectedAds.get(adUnitId).bid, adNetworkToAdd) || !selectedAds.get(adUnitId).isZeroImpactPreload)
                    {
                        cacheAd(adUnitId, selectedAds.get(adUnitId));
                    }
                }

                // Set directly rather than through markAdAsSelected, so that method's caching
                // rules are not applied twice.
                selectedAds.put(adUnitId, adNetworkToAdd);
                AlmadaLogger.getInstance().log("[ALMADA]New Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid + " Type: " + adNetworkToAdd.type);
                return true;
            }
            else
            {
                if (adNetworkToAdd.canBeCached || !adNetworkToAdd.type.equals("bid"))
                {
                    // A losing zero-impact preload below the threshold is discarded rather than
                    // cached.
                    if ((isAdLowerThanCurrentThreshold(adNetworkToAdd.bid, selectedAds.get(adUnitId)) && adNetworkToAdd.isZeroImpactPreload))
                    {
                        return false;
                    }
                    cacheAd(adUnitId, adNetworkToAdd);
                }
            }
        }

        return false;
    }

    @Override
    public boolean isAdCached(String adUnitId, String adId)
    {
        if (getAllCachedAds(adUnitId) == null)
        {
            return false;
        }

        // Cached entries are cast to AdResponseData.Waterfall, so anything else in the list throws
        // ClassCastException.
        for (int i= 0; i < getAllCachedAds(adUnitId).size(); ++i)
        {
            AdResponseData.Waterfall cachedAd = (AdResponseData.Waterfall)getAllCachedAds(adUnitId).get(i);
            if(cachedAd.id.equals(adId))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Banners always replace; a must-show selection is never replaced, and the newcomer is cached
     * instead.
     */
    private void markAdAsSelected(String adUnitId, SelectedAdNetworkInfo adNetworkToAdd)
    {
        if (selectedAds.get(adUnitId) == null)
        {
            selectedAds.put(adUnitId, adNetworkToAdd);
        }
        else if (adNetworkToAdd.adType.equals("banner"))
        {
            // Banner ads can load and fail therefore we just replace them with the latest value.
            // Banners can only ever have one ad ready at a time.
            selectedAds.put(adUnitId,  adNetworkToAdd);
        }
        else
        {
            if (selectedAds.get(adUnitId).mustShow)
            {
                if(adNetworkToAdd.canBeCached || adNetworkToAdd.type.equals("waterfall"))
                {
                    cacheAd(adUnitId, adNetworkToAdd);
                }
            }
            else if (selectedAds.get(adUnitId).bid < adNetworkToAdd.bid || adNetworkToAdd.isSecondAuction || adNetworkToAdd.isAggregator || adNetworkToAdd.mustShow)
            {
                // if cached ad can be cached, place it in cache
                if (selectedAds.get(adUnitId).canBeCached || selectedAds.get(adUnitId).type.equals("waterfall"))
                {
                    cacheAd(adUnitId, selectedAds.get(adUnitId));
                }
                selectedAds.put(adUnitId,  adNetworkToAdd); //  if it's lower, most lose the auction. Unlike a waterfall or second auction bid
            }
        }
        // Logs whichever ad is selected afterwards, which may be the unchanged previous one.
        AlmadaLogger.getInstance().log("[ALMADA] Ad Selected: " + selectedAds.get(adUnitId).adNetworkFactory.getAdNetworkName() + " Bid: " + selectedAds.get(adUnitId).bid);
    }
}
