/*
 * Routes interstitial load and show requests to the owning BaseAdNetwork, choosing the waterfall
 * entry by index, and holds the interstitial callbacks that the network code invokes.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;

public class InterstitialAdLoader<AdNetworkAdObject> extends AdLoaderBase<AdNetworkAdObject>
{
    /**
     * May be null; GoogleAdMobNetwork checks it before every call.
     */
    protected IAlmadaInterstitialAdCallbacks interstitialAdCallbacks;

    public InterstitialAdLoader(BaseAdNetwork baseAdNetwork)
    {
        super(baseAdNetwork);
    }

    @Override
    public void loadAd(AdNetworkData adNetworkData, int waterfallIndex)
    {
        // waterfallIndex selects the entry in the response's waterfall.
        AdResponseData.Waterfall adWaterfall = adNetworkData.responseData.waterfall.get(waterfallIndex);
        baseAdNetwork.loadInterstitialAd(adWaterfall);
    }

    @Override
    public void showAd(String placement)
    {
        baseAdNetwork.showInterstitialAd(placement);
    }
}
