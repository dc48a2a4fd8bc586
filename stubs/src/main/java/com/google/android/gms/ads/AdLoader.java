// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.AdServer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads. A load for a non-empty ad unit id hands a new NativeAd to the listener given to
 * forNativeAd; an empty one reports a no-fill error to the AdListener.
 */
public final class AdLoader
{
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder)
    {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request)
    {
        AdServer.post(() ->
        {
            // Fill depends only on the unit id here, with no network request; the Mobile Ads SDK
            // asks its servers, which can answer no fill for any id.
            if (!AdServer.fills(adUnitId))
            {
                if (adListener != null) adListener.onAdFailedToLoad(AdServer.noFill(adUnitId));
                return;
            }
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(new NativeAd(adUnitId) {});
        });
    }

    public static final class Builder
    {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId)
        {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener)
        {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options)
        {
            // The options are dropped in this stub; the Mobile Ads SDK applies them to the loaded
            // native ad.
            return this;
        }

        public Builder withAdListener(AdListener listener)
        {
            adListener = listener;
            return this;
        }

        public AdLoader build()
        {
            return new AdLoader(this);
        }
    }
}
