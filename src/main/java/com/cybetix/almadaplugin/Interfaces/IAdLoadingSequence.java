/*
 * Declares a loading sequence for one ad unit. It is started with an ad unit id and the last
 * waterfall index, then ended or stopped, and it receives load, close, impression and failure
 * events.
 */
package com.cybetix.almadaplugin.Interfaces;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;

public interface IAdLoadingSequence {
    public void startSequence(String adUnitId, int lastAdIndexInWaterfall);
    public void endSequence();
    public void stopSequence();
    void onAdLoaded(AlmadaAdInfo almadaAdInfo);
    void onAdClosed(AlmadaAdInfo almadaAdInfo);
    void onAdImpressionData(AlmadaAdInfo almadaAdInfo);
    void onAdFailedToLoad(AlmadaAdInfo almadaAdInfo, boolean isTimeOut, String errorMessage);
}
