/*
 * Stores loaded ads per ad unit id as a list of cached ads, one selected ad, a count and a soft
 * limit. Subclasses decide whether an ad is admitted and call cacheAd to append it. Reads pick the
 * highest bid, and a read with clearing removes that entry and lowers the count. The selected ad
 * sits outside the cached list and the count; markCachedAdAsSelected moves the best cached entry
 * into it. Price-sorted lists of waterfall items, raw maps and bids are built for reporting.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ICacheBase;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CacheBase implements ICacheBase {

    protected final AdNetworkInitialisationManagerBase initialisationManager;
    /**
     * A unit with no entry has no soft limit: iscachedlimitreached returns false and
     * getCacheLimitSoft returns 0.
     */
    protected HashMap<String, Integer> cacheLimitSoft = new HashMap<>();
    /**
     * Kept equal to the size of the unit's cached list by cacheAd and getAdFromTheCache; the
     * selected ad is not counted.
     */
    protected HashMap<String, Integer> cacheCount = new HashMap<>();
    protected HashMap<String, ArrayList<SelectedAdNetworkInfo>> cachedAds = new HashMap<>();
    /**
     * Holds at most one ad per unit.
     */
    protected HashMap<String, SelectedAdNetworkInfo> selectedAds = new HashMap<>();

    public CacheBase(AdNetworkInitialisationManagerBase initialisationManager) {
        this.initialisationManager = initialisationManager;
    }

    @Override
    public int getCurrentCacheCount(String adUnitId){
        if(cacheCount.get(adUnitId) == null){
            return 0;
        }
        else{
            return cacheCount.get(adUnitId);
        }
    }

    @Override
    public void markCachedAdAsSelected(String adUnitId){
        // Does nothing when the cache is empty; any ad already selected is overwritten without
        // being returned to the cache.
        if(!isAdAvailableFromTheCache(adUnitId))
            return;

        // Taking with clearing removes the best entry from the list and lowers the count, so the
        // ad is never both cached and selected.
        SelectedAdNetworkInfo selectedAd = getAdFromTheCache(adUnitId, true);
        selectedAd.isCachedAd = true;
        selectedAds.put(adUnitId, selectedAd);
        AlmadaLogger.getInstance().log("[ALMADA] Cache Ad Now Selected For: " + selectedAds.get(adUnitId).adNetworkFactory);
    }

    @Override
    public void setCacheLimitSoft(String adUnitId, int cache_limit){
        cacheLimitSoft.put(adUnitId, cache_limit);
        AlmadaLogger.getInstance().log("[ALMADA] Cache Limit For: " + adUnitId + " Set to: " + cache_limit);
    }

    @Override
    public int getCacheLimitSoft(String adUnitId){
        if(cacheLimitSoft.get(adUnitId) == null)
            return 0;
        return cacheLimitSoft.get(adUnitId);
    }

    @Override
    public float getCacheWinningValue(String adUnitId){
        //check if any ads where ever added
        if(cachedAds.get(adUnitId) == null)
            return 0;

        // The search starts at 0, so an empty list or one with only non-positive bids gives 0;
        // bids 1.2, 3.5 and 0.8 give 3.5.
        float highest = 0;
        for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
        {
            if(adNetworkInfo.bid > highest)
                highest = adNetworkInfo.bid;
        }
        return highest;
    }

    @Override
    public SelectedAdNetworkInfo getSelectedAd(String adUnitId){
        if(selectedAds.get(adUnitId) == null)
            return null;
        return selectedAds.get(adUnitId);
    }

    @Override
    public void removeSelectedAd(String adUnitId){
        selectedAds.remove(adUnitId);
    }

    @Override
    public void updateAdRequestIdOnCachedAds(String adUnitId, String adRequestId)
    {
        // Returns early only when the unit has neither cached nor selected ads; otherwise every
        // cached entry and the selected ad get the new request id.
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return;

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
            {
                adNetworkInfo.adRequestId = adRequestId;
            }

        if(selectedAds.get(adUnitId) != null){
            selectedAds.get(adUnitId).adRequestId = adRequestId;
        }
    }

    @Override
    public void updateWaterfallArray(String adUnitId, List<AdResponseData.Waterfall> waterfall)
    {
        // Every cached entry and the selected ad end up sharing the same waterfall list object.
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return;

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
            {
                adNetworkInfo.waterfall = waterfall;
            }

        if(selectedAds.get(adUnitId) != null){
            selectedAds.get(adUnitId).waterfall = waterfall;
        }
    }

    @Override
    public SelectedAdNetworkInfo getAdFromTheCache(String adUnitId, boolean clearFromTheCache)
    {
        //Make sure there are ads in the cache
        if(!isAdAvailableFromTheCache(adUnitId))
            return null;

        //get the ad with the highest bid
        float highest = 0;
        // Strict comparison from 0 keeps the earliest of equal bids and falls back to index 0 when
        // no bid is positive; bids 2.0, 5.0, 5.0 pick index 1.
        int adArrayIndex = 0;
        for (int i = 0; i < cachedAds.get(adUnitId).size(); i++)
        {
            if(cachedAds.get(adUnitId).get(i).bid > highest)
            {
                highest =  cachedAds.get(adUnitId).get(i).bid;
                adArrayIndex = i;
            }
        }

        //return it
        if(clearFromTheCache == false)
            return cachedAds.get(adUnitId).get(adArrayIndex);
        else //clear from the queue
        {
            SelectedAdNetworkInfo ad = cachedAds.get(adUnitId).get(adArrayIndex);
            // Removes by int index, so the list drops that position and not a matching object.
            cachedAds.get(adUnitId).remove(adArrayIndex);
            //Reduce the cache count
            cacheCount.put(adUnitId, cacheCount.get(adUnitId)-1);
            AlmadaLogger.getInstance().log("[ALMADA] Ad Removed From Cache: " + ad.adNetworkFactory.getAdNetworkName() + " Cache Count: " + cacheCount.get(adUnitId));
            return ad;
        }
    }

    @Override
    public boolean isAdAvailableFromTheCache(String adUnitId)
    {
        return cachedAds.get(adUnitId) != null && cachedAds.get(adUnitId).size() > 0;
    }

    @Override
    public boolean isSelectedAdAvailable(String adUnitId)
    {
        return selectedAds.get(adUnitId) != null;
    }

    @Override
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId, String adNetworkName)
    {
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return false;

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
            {
                // Matches on network name alone, checking cached entries first and then the
                // selected ad.
                if(adNetworkInfo.adNetworkFactory.getAdNetworkName().equals(adNetworkName))
                    return true;
            }

        if(selectedAds.get(adUnitId) != null){
            return selectedAds.get(adUnitId).adNetworkFactory.getAdNetworkName().equals(adNetworkName);
        }

        return false;
    }

    @Override
    public boolean isAdNetworkAlreadyCachedOrSelected(String adUnitId, SelectedAdNetworkInfo adNetworkInfo)
    {
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return false;

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo currentAdNetworkInfo: cachedAds.get(adUnitId))
            {
                if(currentAdNetworkInfo.adNetworkFactory.getAdNetworkName().equals(adNetworkInfo.adNetworkFactory.getAdNetworkName())) {
                    // With hybrid loading on for the incoming ad, the same network counts as a
                    // duplicate only if the type also matches, so one network can hold one entry
                    // per type.
                    if (adNetworkInfo.enableHybridLoading) {
                        if(adNetworkInfo.type.equals(currentAdNetworkInfo.type))
                            return true;
                    } else
                        return true;
                }
            }

        SelectedAdNetworkInfo selected = selectedAds.get(adUnitId);
        if(selected != null){
            if(selected.adNetworkFactory.getAdNetworkName().equals(adNetworkInfo.adNetworkFactory.getAdNetworkName())) {
                if (adNetworkInfo.enableHybridLoading) {
                    if(selected.type.equals(adNetworkInfo.type))
                        return true;
                } else
                    return true;
            }
        }

        return false;
    }

    @Override
    public abstract boolean addAdToTheCache(String adUnitId, SelectedAdNetworkInfo adNetworkInfo);

    @Override
    public abstract boolean canAdBeCached(String adUnitId, SelectedAdNetworkInfo adNetworkInfo);

    protected void cacheAd(String adUnitId, SelectedAdNetworkInfo adNetworkInfo)
    {
        //Don't support banner caching
        if(adNetworkInfo.adType.equals("banner"))
            return;

        // The flag is cleared so that the cached entry is treated as a normal ad and not as a late
        // delivery.
        if(adNetworkInfo.lateReceivedAdDelivered)
        {
            //reset the variable to make the ad actually get cached up
            adNetworkInfo.lateReceivedAdDelivered = false;
        }

        //add to the cache array
        if(cachedAds.get(adUnitId) == null)
        {
            ArrayList<SelectedAdNetworkInfo> adArray = new ArrayList<SelectedAdNetworkInfo>();
            adArray.add(adNetworkInfo);
            cachedAds.put(adUnitId, adArray);
        }
        else
            cachedAds.get(adUnitId).add(adNetworkInfo);

        //Increase the cache count
        if(cacheCount.get(adUnitId) == null)
            cacheCount.put(adUnitId, 0);
        cacheCount.put(adUnitId, cacheCount.get(adUnitId)+1);
        AlmadaLogger.getInstance().log("[ALMADA] Ad Cached: " + adNetworkInfo.adNetworkFactory.getAdNetworkName() + " Cache Count: " + cacheCount.get(adUnitId) + " Bid: " + adNetworkInfo.bid + " Type: " + adNetworkInfo.type);
    }

    @Override
    public SelectedAdNetworkInfo getCachedOrSelectedAdBasedOnId(String adUnitId, String waterfallId)
    {
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return null;

        // The selected ad is matched before the cached list, so it wins if both hold the same
        // waterfall id.
        if(selectedAds.get(adUnitId) != null && selectedAds.get(adUnitId).waterfallId.equals(waterfallId))
            return selectedAds.get(adUnitId);

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
            {
                if(adNetworkInfo.waterfallId.equals(waterfallId))
                    return adNetworkInfo;
            }

        return null;
    }

    @Override
    public ArrayList getAllCachedAds(String adUnitId)
    {
        // Returns null when the unit has neither cached nor selected ads, but an empty list when
        // only an empty cached list exists.
        if(cachedAds.get(adUnitId) == null && selectedAds.get(adUnitId) == null)
            return null;

        ArrayList waterfallArray = new ArrayList();
        if(selectedAds.get(adUnitId) != null){
            waterfallArray.add(selectedAds.get(adUnitId).waterfallItem);
        }

        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId)) {
                waterfallArray.add(adNetworkInfo.waterfallItem);
            }

        // Sorted by price, highest first; the selected ad's item is included and ranked with the
        // cached ones.
        if(waterfallArray.size() > 1){
            Collections.sort(waterfallArray,new Comparator<AdResponseData.Waterfall>() {
                @Override
                public int compare(AdResponseData.Waterfall o1, AdResponseData.Waterfall o2) {
                    return Double.compare(o2.price, o1.price);
                }
            });
        }

        return waterfallArray;
    }

    @Override
    public ArrayList getAllCachedAdsRaw(String adUnitId)
    {
        // Covers cached ads only; the selected ad is not included here.
        if(cachedAds.get(adUnitId) == null)
            return null;

        ArrayList waterfallArray = new ArrayList();
        if(cachedAds.get(adUnitId) != null)
            for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId)) {
                // The map returned is the ad's own stored raw map, so the keys added here and
                // below stay on that stored object.
                Map<String, Object> adResponseData = returnMapFromJson(adNetworkInfo.waterfallItemRaw, adNetworkInfo);
                if(adNetworkInfo.managed_ad_network_id != null && !adNetworkInfo.managed_ad_network_id.isEmpty())
                    adResponseData.put("managed_ad_network_id", adNetworkInfo.managed_ad_network_id);
                // The price is replaced by the bid only when the bid is positive; otherwise the
                // raw map keeps its own price.
                if(adNetworkInfo.bid > 0)
                    adResponseData.put("price", adNetworkInfo.bid);
                waterfallArray.add(adResponseData);
            }

        if(waterfallArray.size() > 1){
            Collections.sort(waterfallArray,new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    Object a = o1.get("price");
                    Object b = o2.get("price");
                    // A price set from the float bid is boxed as Float, while other prices are
                    // cast as Double, so both are widened to double before the descending compare.
                    double a1 = a instanceof Float ? (float) a : (double) a;
                    double b1 = b instanceof Float ? (float) b : (double) b;
                    return Double.compare(b1, a1);
                }
            });
        }

        return waterfallArray;
    }

    private Map<String, Object> returnMapFromJson(Map<String, Object> adReposnseData, SelectedAdNetworkInfo adNetworkInfo){
        // Fills original_ads_request_id from the ad only when the raw map lacks one or has an
        // empty one.
        if(adReposnseData.get("original_ads_request_id") == null || adReposnseData.get("original_ads_request_id").toString().isEmpty())
            adReposnseData.put("original_ads_request_id", adNetworkInfo.adRequestId);

        // Marks a timed-out ad as late_loaded without overwriting a value that is already there.
        if(adNetworkInfo.hasTimedOut && adReposnseData.get("late_loaded") == null)
            adReposnseData.put("late_loaded", true);

        if(adNetworkInfo.sessionId != null && adNetworkInfo.sessionId.length() > 0){
            // The session id is recorded only when the ad came from a different app session than
            // the current one.
            if(!adNetworkInfo.sessionId.equals(UtilityClass.getInstance().sesssionID))
                adReposnseData.put("original_app_session_id", adNetworkInfo.sessionId);
        }

        return adReposnseData;
    }

    @Override
    public boolean iscachedlimitreached(String adUnitId)
    {
        // A limit of 2 with a count of 2 returns true; a missing limit or count always returns
        // false.
        return cacheLimitSoft.get(adUnitId) != null &&
                cacheCount.get(adUnitId) != null
                && cacheCount.get(adUnitId) >= cacheLimitSoft.get(adUnitId);
    }

    @Override
    public ArrayList getAllCachedAdsECPMs(String adUnitId)
    {
        if(cachedAds.get(adUnitId) == null)
            return null;

        ArrayList bidArray = new ArrayList();
        for (SelectedAdNetworkInfo adNetworkInfo: cachedAds.get(adUnitId))
        {
            bidArray.add(adNetworkInfo.bid);
        }

        // The list holds boxed floats, which are widened to double for the compare, giving the
        // highest bid first.
        Collections.sort(bidArray, new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                return Double.compare(o2, o1);
            }
        });

        return bidArray;
    }


    protected boolean isAdLowerThanCurrentThreshold(float currentAdBid, SelectedAdNetworkInfo adNetworkInfo){
        // For a second auction the threshold comes from the best cached bid; otherwise it comes
        // from the ad's own bid, and the result is true when currentAdBid falls below it.
        return currentAdBid < (adNetworkInfo.isSecondAuction ? initialisationManager.getWaterfallPlacementThreshold(adNetworkInfo.adUnitId,
                getCacheWinningValue(adNetworkInfo.adUnitId)) : initialisationManager.getWaterfallPlacementThreshold(adNetworkInfo.adUnitId, adNetworkInfo.bid));
    }

    protected boolean isBiddingAdLowerThanAnyCachedAd(SelectedAdNetworkInfo currentAdNetworkInfo, SelectedAdNetworkInfo selectedAd){

        // Waterfall-type ads never count as lower; only other types are compared against the
        // cache.
        if(currentAdNetworkInfo.type.equals("waterfall")){
            return false;
        }

        if(cachedAds.get(currentAdNetworkInfo.adUnitId) != null){
            if(!cachedAds.get(currentAdNetworkInfo.adUnitId).isEmpty()){
                for (SelectedAdNetworkInfo cachedAdNetworkInfo: cachedAds.get(currentAdNetworkInfo.adUnitId))
                {
                    // An equal bid counts as lower: with cached bids 1.0 and 2.5, a bid of 2.5
                    // returns true.
                    if(cachedAdNetworkInfo.bid >= currentAdNetworkInfo.bid){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
