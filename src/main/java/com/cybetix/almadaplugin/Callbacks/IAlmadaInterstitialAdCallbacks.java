package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

/**
 * This interface should be implemented to receive callbacks for an interstitial.
 */
public interface IAlmadaInterstitialAdCallbacks {
    /**
     * Preload reports only the ad network name and unit ID, with no AlmadaAdInfo.
     */
    void onInterstitialAdPreloaded(String adNetworkName, String adUnitID);
    void onInterstitialLoaded(AlmadaAdInfo almadaAdInfo);

    void onInterstitialImpressionDataLoaded(AlmadaAdInfo almadaAdInfo);

    // @param hasTimedOut True if the load timed out, false otherwise.
    void onInterstitialFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean hasTimedOut,
        String errorMessage);
    /**
     * Show failures carry a message but, unlike load failures, no retry flag.
     */
    void onInterstitialFailedToShow(
        AlmadaAdInfo almadaAdInfo,
        String errorMessage);
    void onInterstitialDidShow(AlmadaAdInfo almadaAdInfo);
    void onInterstitialClicked(AlmadaAdInfo almadaAdInfo);
    void onInterstitialClosed(AlmadaAdInfo almadaAdInfo);
}
