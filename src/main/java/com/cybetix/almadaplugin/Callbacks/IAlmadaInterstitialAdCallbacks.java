package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/**
 * This interface should be implemented to receive callbacks for an interstitial.
 */
public interface IAlmadaInterstitialAdCallbacks {
    /**
     * Preload reports only the ad type and unit ID, with no AlmadaAdInfo.
     */
    void onInterstitialAdPreloaded(String adType, String adUnitID);
    void onInterstitialLoaded(AlmadaAdInfo interstitialContainerBase);

    void onInterstitialImpressionDataLoaded(AlmadaAdInfo interstitialContainerBase);

    // @param isRetryAttempt True if this reload was the outcome of internal retry logic by the Almada
    // SDK, false otherwise.
    void onInterstitialFailedToLoad(AlmadaAdInfo interstitialContainerBase, boolean isRetryAttempt,
        String errorMessage);
    /**
     * Show failures carry a message but, unlike load failures, no retry flag.
     */
    void onInterstitialFailedToShow(
        AlmadaAdInfo interstitialContainerBase,
        String errorMessage);
    void onInterstitialDidShow(AlmadaAdInfo interstitialContainerBase);
    void onInterstitialClicked(AlmadaAdInfo interstitialContainerBase);
    void onInterstitialClosed(AlmadaAdInfo interstitialContainerBase);
}
