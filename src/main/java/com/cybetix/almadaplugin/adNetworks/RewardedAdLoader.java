/*
 * Loads rewarded ads by picking a waterfall entry by index, and hands both loading and showing to
 * the owning network's rewarded methods.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;

public class RewardedAdLoader<AdNetworkAdObject> extends AdLoaderBase<AdNetworkAdObject>
{
    /**
     * Network listeners check this for null before each event, so leaving it unset only drops
     * those events.
     */
    protected IAlmadaRewardedAdCallbacks rewardedAdCallbacks;

    public RewardedAdLoader(BaseAdNetwork baseAdNetwork)
    {
        super(baseAdNetwork);
    }

    @Override
    public void loadAd(AdNetworkData currentAdNetworkData, int waterfallIndex)
    {
        // waterfallIndex selects which entry's config is loaded.
        AdResponseData.Waterfall waterfall = currentAdNetworkData.responseData.waterfall.get(waterfallIndex);

        baseAdNetwork.loadRewardedAd(waterfall);
    }

    @Override
    public void showAd(String placement)
    {
        baseAdNetwork.showRewardedAd(placement);
    }
}
