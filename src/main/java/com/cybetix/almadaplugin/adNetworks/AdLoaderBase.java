/*
 * Shared base for per-network ad loaders. setImpressionData selects one waterfall entry from the
 * network's response data and builds that entry's impression data. It stores the data in the
 * bidding or waterfall slot according to the entry type, then starts the network's load timeout.
 * IsPlacementValid checks a placement name against both slots. Subclasses supply loadAd and showAd
 * and keep the network's ad objects in the typed fields.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.Interfaces.IAdLoaderStrategy;

import java.util.Locale;

public abstract class AdLoaderBase<AdNetworkAdObject> implements IAdLoaderStrategy {

    /**
     * Divisor that turns the entry price into revenue. Example: price 2.5 gives revenue "0.002500"
     * and ecpm "2.500000".
     */
    private final int ECPM_DIVISION = 1000;

    protected final BaseAdNetwork baseAdNetwork;
    protected AlmadaAdInfo adInfoWaterfall;
    protected AlmadaAdInfo adInfoBidding;
    protected AdNetworkAdObject adWaterfallObject;
    protected AdNetworkAdObject adBiddingObject;
    protected AdNetworkData adNetworkData;
    protected boolean currentAdIsBidding;

    public AdLoaderBase(BaseAdNetwork baseAdNetwork){
        this.baseAdNetwork = baseAdNetwork;
    }

    @Override
    public void setImpressionData(AdNetworkData adNetworkData, int waterfallIndex)
    {
        this.adNetworkData = adNetworkData;

        // Only an exact "bid" type counts as bidding. Any other type is treated as a waterfall
        // entry.
        currentAdIsBidding = adNetworkData.responseData.waterfall.get(waterfallIndex).type.equals("bid");
        String placement = adNetworkData.responseData.waterfall.get(waterfallIndex).config.GetId();

        //NOTE: revenue is the price divided by ECPM_DIVISION; the ecpm is the raw price
        String revenue = String.format(Locale.ROOT, "%f", (adNetworkData.responseData.waterfall.get(waterfallIndex).price / ECPM_DIVISION));
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is.
        String ecpm = String.format(Locale.ROOT, "%f", adNetworkData.responseData.waterfall.get(waterfallIndex).price);

        AlmadaAdInfo impressionData = UtilityClass.getInstance().buildImpressionData(revenue, ecpm, baseAdNetwork.adNetworkName, placement, adNetworkData, waterfallIndex);

        // Only the slot that matches this entry is overwritten, so a bidding and a waterfall
        // impression can both stay set at once.
        if(currentAdIsBidding)
        {
            this.adInfoBidding = impressionData;
        }
        else
        {
            this.adInfoWaterfall = impressionData;
        }

        // The timeout starts only after the impression data has been stored in its slot.
        baseAdNetwork.startAdLoadTimeOut(impressionData);
    }

    @Override
    public String getAdUnitID()
    {
        // Valid only after setImpressionData has set adNetworkData.
        return adNetworkData.adUnitId;
    }

    @Override
    public boolean IsPlacementValid(String placementName)
    {
        // A name matches if it equals either the placement or the ad-unit placement. A null
        // placementAdUnit is skipped rather than compared.
        if((adInfoWaterfall!= null && adInfoWaterfall.placement.equals(placementName)) || (adInfoWaterfall!= null &&adInfoWaterfall.placementAdUnit!=null&&adInfoWaterfall.placementAdUnit.equals(placementName)))
            return true;
        if((adInfoBidding!= null&&adInfoBidding.placement.equals(placementName)) || (adInfoBidding!= null&&adInfoBidding.placementAdUnit!=null&&adInfoBidding.placementAdUnit.equals(placementName)))
            return true;

        return false;
    }

    @Override
    public abstract void loadAd(AdNetworkData adNetworkData, int waterfallIndex); // This will be overridden to load the ad for the network

    @Override
    public abstract void showAd(String placement); // This will be overridden to show the ad for the network
}
