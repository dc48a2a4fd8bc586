/*
 * Caching strategy in which waterfall ads queue in a per-unit cache behind one selected ad, while
 * bid ads compete only for the selected slot. addAdToTheCache sends non-banner waterfall ads on
 * units with a non-zero soft limit through canAdBeCached and its own replacement rules. Other ads
 * go to markAdAsSelected, which weighs bid and second-auction flag. The selectedAds, cacheCount
 * and cacheLimitSoft maps are inherited from CacheBase and keyed by ad unit id.
 */
package com.cybetix.almadaplugin.Managers;

import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class WaterfallCaching extends CacheBase {

    private final  String AD_CACHE_TYPE = "waterfall";


    public WaterfallCaching(AdNetworkInitialisationManagerBase initialisationManager) {
        super(initialisationManager);
    }

    @Override
    public boolean canAdBeCached(String adUnitId, SelectedAdNetworkInfo adNetworkToCache) {
        // A unit with no count or limit recorded counts as 0, so with no soft limit the
        // under-limit test never passes.
        int currentCacheCount = (cacheCount.get(adUnitId) == null) ? 0 : cacheCount.get(adUnitId);
        int currentCacheLimit = (cacheLimitSoft.get(adUnitId) == null) ? 0 : cacheLimitSoft.get(adUnitId);


        // A bid ad is accepted only when it beats the selected ad's bid; with nothing selected, a
        // bid ad falls through to false.
        if (selectedAds.get(adUnitId) != null && selectedAds.get(adUnitId).bid < adNetworkToCache.bid && adNetworkToCache.type.equals("bid")) {
            return true;
        } else if (adNetworkToCache.type.equals("waterfall")) {
            //  must not add if already cached
            if (isAdNetworkAlreadyCachedOrSelected(adUnitId, adNetworkToCache)) {
                return false;
            }

            if (currentCacheCount < currentCacheLimit) {
                return true;
            }

            if (selectedAds.get(adUnitId) == null) {
                return true;
            }

            if (adNetworkToCache.isSecondAuction) {
                return true;
            }
        }
            return false;
    }


    @Override
    public boolean addAdToTheCache(String adUnitId, SelectedAdNetworkInfo adNetworkToAdd) {
        int currentCacheLimit = (cacheLimitSoft.get(adUnitId) == null) ? 0 : cacheLimitSoft.get(adUnitId);

        // Given the first two tests, the bracketed clause reduces to a non-zero soft limit, so
        // only non-banner waterfall ads on a unit with a limit take this path.
        if (adNetworkToAdd.type.equals("waterfall") && !adNetworkToAdd.adType.equals("banner") && (currentCacheLimit != 0 || adNetworkToAdd.adType.equals("banner") || !adNetworkToAdd.type.equals("waterfall"))) {
            if (canAdBeCached(adUnitId, adNetworkToAdd) == false) {
                return false;
            }
            if (selectedAds.get(adUnitId) == null) {
                selectedAds.put(adUnitId, adNetworkToAdd);
                AlmadaLogger.getInstance().log("[ALMADA] Waterfall Ad Selected : " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
                // The first waterfall ad for an empty unit becomes selected and the call returns
                // false.
                return false;
            } else if (!selectedAds.get(adUnitId).type.equals("waterfall") && adNetworkToAdd.bid > selectedAds.get(adUnitId).bid) {
                selectedAds.put(adUnitId, adNetworkToAdd);
                AlmadaLogger.getInstance().log("[ALMADA]Bid ad Replaced and Waterfall Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
                return true;
            } else if ((!selectedAds.get(adUnitId).isSecondAuction && selectedAds.get(adUnitId).type.equals("waterfall") && adNetworkToAdd.bid > selectedAds.get(adUnitId).bid) || adNetworkToAdd.isSecondAuction) {
                if (selectedAds.get(adUnitId).type.equals("waterfall")) {
                    cacheAd(adUnitId, selectedAds.get(adUnitId));
                }
                selectedAds.put(adUnitId, adNetworkToAdd);
                AlmadaLogger.getInstance().log("[ALMADA]selected ad cached and Waterfall Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);

                return true;
            } else {
                // A lower waterfall ad, such as 1.0 against a selected 1.5, goes into the cache
                // and the call returns false.
                cacheAd(adUnitId, adNetworkToAdd);
                return false;
            }
        } else {
            markAdAsSelected(adUnitId, adNetworkToAdd);
            return true;
        }
    }

    private void markAdAsSelected(String adUnitId, SelectedAdNetworkInfo adNetworkToAdd) {
        int currentCacheLimit = (cacheLimitSoft.get(adUnitId) == null) ? 0 : cacheLimitSoft.get(adUnitId);

        // && binds before ||, so the new ad is selected when nothing is selected and the ad is not
        // waterfall, is a banner, or the unit has a zero limit. Coming from addAdToTheCache one of
        // these always holds, so an empty unit always takes the ad.
        if (selectedAds.get(adUnitId) == null && !adNetworkToAdd.type.equals("waterfall") || (selectedAds.get(adUnitId) == null && adNetworkToAdd.adType.equals("banner")) || (selectedAds.get(adUnitId) == null && currentCacheLimit == 0 && !adNetworkToAdd.adType.equals("banner"))) {
            selectedAds.put(adUnitId, adNetworkToAdd);
            AlmadaLogger.getInstance().log("[ALMADA] Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
        } else if (selectedAds.get(adUnitId) != null && (selectedAds.get(adUnitId).bid < adNetworkToAdd.bid || adNetworkToAdd.adType.equals("banner") && adNetworkToAdd.isSecondAuction)) {
            if (selectedAds.get(adUnitId).type.equals("waterfall")) {
                cacheAd(adUnitId, selectedAds.get(adUnitId));
            }

            selectedAds.put(adUnitId, adNetworkToAdd); //  if it's lower, most lose the auction. Unlike a waterfall
            AlmadaLogger.getInstance().log("[ALMADA] Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
        } else if (selectedAds.get(adUnitId) != null && !selectedAds.get(adUnitId).type.equals("waterfall") && adNetworkToAdd.isSecondAuction) {
            selectedAds.put(adUnitId, adNetworkToAdd);
            AlmadaLogger.getInstance().log("[ALMADA] Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
        } else if (selectedAds.get(adUnitId) != null && selectedAds.get(adUnitId).type.equals("waterfall") && adNetworkToAdd.isSecondAuction) {
            cacheAd(adUnitId, selectedAds.get(adUnitId));
            selectedAds.put(adUnitId, adNetworkToAdd);
            AlmadaLogger.getInstance().log("[ALMADA] Ad Selected: " + adNetworkToAdd.adNetworkFactory.getAdNetworkName() + " Bid: " + adNetworkToAdd.bid);
        }
    }

    @Override
    public boolean isAdCached(String adUnitId, String adId) {
        // Reports false for every id in this strategy, whatever the cache holds.
        return false;
    }
}
