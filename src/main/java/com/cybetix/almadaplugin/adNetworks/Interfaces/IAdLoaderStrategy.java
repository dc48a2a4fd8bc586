/*
 * Per-format loading contract: load and record impression data for a network entry by index,
 * validate placements, show ads.
 */
package com.cybetix.almadaplugin.adNetworks.Interfaces;

import com.cybetix.almadaplugin.Data.AdNetworkData;

public interface IAdLoaderStrategy {

    public String getAdUnitID();
    public void loadAd(AdNetworkData ad, int index);
    public void setImpressionData(AdNetworkData ad, int index);
    public void showAd(String placement);
    public boolean IsPlacementValid(String placement);

}
