package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/**
 * This interface should be implemented to receive callbacks for a banner.
 */
public interface IAlmadaBannerAdCallbacks {
    /**
     * Preload reports only the ad type and unit ID, with no AlmadaAdInfo.
     */
    void onBannerAdPreloaded(String adType, String adUnitID);
    void onBannerAdLoaded(AlmadaAdInfo almadaAdInfo);

    /**
     * Impression data has its own callback, apart from the load callback.
     */
    void onBannerAdImpressionDataLoaded(AlmadaAdInfo almadaAdInfo);

    // @param isRetryAttempt True if this reload was the outcome of internal retry logic by the Almada
    // SDK, false otherwise.
    void onBannerAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean isRetryAttempt,
                                String errorMessage);
    void onBannerAdFailedToShow(AlmadaAdInfo almadaAdInfo, String errorMessage);
    void onBannerAdDidShow(AlmadaAdInfo almadaAdInfo);
    void onBannerAdClicked(AlmadaAdInfo almadaAdInfo);
}
