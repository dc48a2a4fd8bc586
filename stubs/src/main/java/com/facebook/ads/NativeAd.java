// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd extends NativeAdBase
{
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    /** Fills when the placement id is non-empty. */
    public void loadAd(LoadConfig config)
    {
        // Any non-empty placement id fills here, with no network request, and the bid and media
        // cache flag are ignored; in Audience Network the ad is fetched from its servers, which
        // can answer no fill for any id.
        listener = config.listener;
        postOnMain(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, AdError.noFill(placementId));
                }
                return;
            }
            loaded = true;
            impressionLogged = false;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /** Called by NativeAdView once the rendered ad is placed in a layout; logs once per load. */
    void onRenderedViewShown()
    {
        if (!loaded || impressionLogged) {
            return;
        }
        impressionLogged = true;
        postOnMain(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    private static void postOnMain(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class LoadConfigBuilder
    {
        private MediaCacheFlag mediaCacheFlag;
        private String bid;
        private AdListener listener;

        private LoadConfigBuilder()
        {
        }

        public LoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag)
        {
            this.mediaCacheFlag = mediaCacheFlag;
            return this;
        }

        public LoadConfigBuilder withBid(String bid)
        {
            this.bid = bid;
            return this;
        }

        public LoadConfigBuilder withAdListener(AdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public LoadConfig build()
        {
            return new LoadConfig(mediaCacheFlag, bid, listener);
        }
    }

    public static final class LoadConfig
    {
        private final MediaCacheFlag mediaCacheFlag;
        private final String bid;
        private final AdListener listener;

        private LoadConfig(MediaCacheFlag mediaCacheFlag, String bid, AdListener listener)
        {
            this.mediaCacheFlag = mediaCacheFlag;
            this.bid = bid;
            this.listener = listener;
        }
    }
}
