/*
 * Declares per-ad-unit tracking of ads that timed out: recording a timeout, removing an ad from
 * the timed-out list, listing those ads, refreshing the waterfall, and asking whether a matching
 * ad is still loading.
 */
package com.cybetix.almadaplugin.Interfaces;

import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public interface ITimedOutAdsInterface {
    public void checkAndRemoveAdFromTimedOutList(String adUnitId,SelectedAdNetworkInfo adInfo);
    public void onAdTimedOut(String adUnitId,SelectedAdNetworkInfo adInfo);
    public ArrayList getAllTimedOutAds(String adUnitId);
    public void updateWaterfallArray(String adUnitId, List<AdResponseData.Waterfall> waterfall);
    public boolean adIsStillLoading(String adUnitId,String type,String adType,String adNetworkName);
}
