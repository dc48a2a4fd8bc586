// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.nativead;

/** A loaded native ad. */
public abstract class NativeAd
{
    private final String adUnitId;

    protected NativeAd(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString()
    {
        return "NativeAd(" + adUnitId + ")";
    }

    public interface OnNativeAdLoadedListener
    {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
