/*
 * Keeps, per ad unit ID, a list of network load attempts that timed out, with no two entries
 * sharing the same waterfall ID and ad request ID. Entries are added by onAdTimedOut and dropped
 * by checkAndRemoveAdFromTimedOutList. Successful ad requests reach onAdRequestSuccess through the
 * registration in the constructor, and the new waterfall list is pushed onto every tracked entry
 * for that ad unit. getAllTimedOutAds reports tracked entries as late-loaded waterfall items, and
 * adIsStillLoading answers whether a given network, ad type and type has a tracked entry. All
 * state lives in the lazily created timedOutAds map.
 */
package com.cybetix.almadaplugin.TimedOutAds;

import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Interfaces.ITimedOutAdsInterface;
import com.cybetix.almadaplugin.Managers.AdsRequestManager;
import com.cybetix.almadaplugin.Utility.AlmadaAdConstants;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks, per ad unit, ad loads that timed out but may still finish, so late results can be
 * reported and callers can ask whether a network is still loading.
 */
public class TimedOutAdsHandler implements ITimedOutAdsInterface, AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks {

    /**
     * Keyed by ad unit ID; each list holds at most one entry per waterfall ID and ad request ID
     * pair, as enforced in onAdTimedOut.
     */
    private HashMap<String, ArrayList<SelectedAdNetworkInfo>> timedOutAds;

    public TimedOutAdsHandler() {
        // Registering here makes every successful ad request refresh the waterfall on the entries
        // tracked for that ad unit.
        AdsRequestManager.registerForAdsRequestCallBack(this);
    }

    @Override
    public void onAdTimedOut(String adUnitId, SelectedAdNetworkInfo adNetworkInfo) {
        // The map and per-ad-unit lists are created lazily; every reader treats a null map or a
        // missing list as nothing tracked.
        if (timedOutAds == null) {
            timedOutAds = new HashMap<>();
        }

        ArrayList<SelectedAdNetworkInfo> timedOutWaterfalls = timedOutAds.get(adUnitId);
        if (timedOutWaterfalls == null) {
            timedOutWaterfalls = new ArrayList<>();
            timedOutAds.put(adUnitId, timedOutWaterfalls);
        }

        // Skip if the same waterfall and ad request is already tracked
        for (SelectedAdNetworkInfo existingInfo : timedOutWaterfalls) {
            // Example: an entry for waterfall W1 and request R1 is already held; a second timeout
            // for W1/R1 returns here, while W1/R2 falls through and is appended.
            if (existingInfo.waterfallId.equals(adNetworkInfo.waterfallId)
                    && existingInfo.adRequestId.equals(adNetworkInfo.adRequestId)) {
                return;
            }
        }
        timedOutWaterfalls.add(adNetworkInfo);
    }
    @Override
    public void checkAndRemoveAdFromTimedOutList(String adUnitId, SelectedAdNetworkInfo newAdNetworkInfo) {
        if (timedOutAds == null) {
            return;
        }
        ArrayList<SelectedAdNetworkInfo> adNetworkInfos = timedOutAds.get(adUnitId);
        if (adNetworkInfos == null || adNetworkInfos.size() == 0) {
            return;
        }
        boolean found = false;
        // Matches on the same waterfall ID and ad request ID pair as onAdTimedOut; the loop keeps
        // scanning after a hit, but one hit is enough to set found.
        for (SelectedAdNetworkInfo selectedAdNetworkInfo : adNetworkInfos) {
            if (selectedAdNetworkInfo.waterfallId.equals(newAdNetworkInfo.waterfallId)
                    && selectedAdNetworkInfo.adRequestId.equals(newAdNetworkInfo.adRequestId)) {
                found = true;
            }
        }
        if(found){
            // ArrayList.remove(Object) drops the first element equal to the passed object under
            // its equals method, not the element the loop matched by IDs.
            adNetworkInfos.remove(newAdNetworkInfo);
        }
    }

    @Override
    public void updateWaterfallArray(String adUnitId, List<AdResponseData.Waterfall> waterfalls) {
        // Reached from onAdRequestSuccess with the response's waterfall list; ad units with no
        // tracked entries are left unchanged.
        if (timedOutAds != null && timedOutAds.containsKey(adUnitId) && timedOutAds.get(adUnitId).size() != 0) {
            ArrayList<SelectedAdNetworkInfo> adNetworkInfos = timedOutAds.get(adUnitId);
            for (SelectedAdNetworkInfo loadingAdNetworkInfo : adNetworkInfos) {
                // Every entry for the ad unit gets the same list instance, not a copy.
                loadingAdNetworkInfo.waterfall = waterfalls;
            }
        }
    }
    @Override
    public ArrayList getAllTimedOutAds(String adUnitId) {
        ArrayList result = new ArrayList();
        if(timedOutAds == null){
            return result;
        }
        ArrayList<SelectedAdNetworkInfo> adNetworkInfos = timedOutAds.get(adUnitId);
        if(adNetworkInfos == null || adNetworkInfos.size() == 0){
            return result;
        }
        for (SelectedAdNetworkInfo adNetworkInfo : adNetworkInfos) {
            // Entries stay in the map after being reported, so each call marks and returns the
            // same items again until they are removed.
            adNetworkInfo.waterfallItem.late_loaded = true;
            // The original session ID is recorded only when the entry carries a non-empty session
            // ID that differs from the current one, e.g. a timeout tracked before the session
            // changed.
            if(adNetworkInfo.sessionId != null && adNetworkInfo.sessionId.length() > 0
                    && !adNetworkInfo.sessionId.equals(UtilityClass.getInstance().sesssionID)){
                adNetworkInfo.waterfallItem.original_app_session_id = adNetworkInfo.sessionId;
            }
            result.add(adNetworkInfo.waterfallItem);
        }
        return result;
    }

    @Override
    public boolean adIsStillLoading(String adUnitId, String type, String adType,
                                    String adNetworkName) {
        // Banner requests are never reported as still loading, whatever is tracked.
        if(adType.equals(AlmadaAdConstants.AdTypes.BANNER)){
            return false;
        }

        if (timedOutAds != null && timedOutAds.size() != 0 && timedOutAds.containsKey(adUnitId)) {
            ArrayList<SelectedAdNetworkInfo> adNetworkInfos = timedOutAds.get(adUnitId);
            if(adNetworkInfos.size() == 0){
                return false;
            }
            // The first entry whose network name and ad type both match decides the answer: with
            // hybrid loading it must also match type, otherwise any type counts. Example: an entry
            // for network N, interstitial, hybrid, type A answers true for type A and false for
            // type B.
            for (SelectedAdNetworkInfo selectedAdNetworkInfo : adNetworkInfos) {
                if (selectedAdNetworkInfo.adNetworkFactory.getAdNetworkName().equals(adNetworkName)) {
                    if (selectedAdNetworkInfo.adType.equals(adType)) {
                        if (selectedAdNetworkInfo.enableHybridLoading) {
                            if (selectedAdNetworkInfo.type.equals(type)) {
                                return true;
                            }
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onAdRequestSuccess(AdResponseData adResponseData, String adUnitId) {
        updateWaterfallArray(adUnitId, adResponseData.waterfall);
    }

    /**
     * Failed requests leave tracked entries and their waterfalls unchanged.
     */
    @Override
    public void onAdRequestFailure(String errorMessage, String adUnitId) {
    }
}
