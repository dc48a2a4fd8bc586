package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/**
 * This interface should be implemented to receive callbacks for a banner.
 */
public interface IAlmadaBannerAdCallbacks {
    /**
     * Preload reports only the ad network name and unit ID, with no AlmadaAdInfo.
     */
    void onBannerAdPreloaded(String adNetworkName, String adUnitID);
    void onBannerAdLoaded(AlmadaAdInfo almadaAdInfo);

    /**
     * Impression data has its own callback, apart from the load callback.
     */
    void onBannerAdImpressionDataLoaded(AlmadaAdInfo almadaAdInfo);

    // @param hasTimedOut True if the load timed out, false otherwise.
    void onBannerAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean hasTimedOut,
                                String errorMessage);
    void onBannerAdFailedToShow(AlmadaAdInfo almadaAdInfo, String errorMessage);
    void onBannerAdDidShow(AlmadaAdInfo almadaAdInfo);
    void onBannerAdClicked(AlmadaAdInfo almadaAdInfo);
}
