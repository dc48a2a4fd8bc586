/*
 * Banner flavour of the loader: it picks the waterfall entry and hands it to the network's
 * loadBannerAd, and showing is left to the network.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;

public class BannerAdLoader<AdNetworkAdObject> extends AdLoaderBase<AdNetworkAdObject>
{
    public BannerAdLoader(BaseAdNetwork baseAdNetwork)
    {
        super(baseAdNetwork);
    }

    protected IAlmadaBannerAdCallbacks bannerAdCallbacks;

    @Override
    public void loadAd(AdNetworkData adNetwork, int waterfallPosition)
    {
        // waterfallPosition picks the entry from the response's waterfall.
        AdResponseData.Waterfall waterfallObj = adNetwork.responseData.waterfall.get(waterfallPosition);
        baseAdNetwork.loadBannerAd(waterfallObj);
    }
    /**
     * Deliberately empty.
     */
    @Override
    public void showAd(String placement)
    {
        //Nothing. Banner ad is showed on load.
    }
}
