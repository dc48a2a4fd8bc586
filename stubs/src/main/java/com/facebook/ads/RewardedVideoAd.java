// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad
{
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId()
    {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    /** Fills when the placement id is non-empty. */
    public void loadAd(LoadConfig config)
    {
        listener = config.listener;
        postOnMain(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(this, AdError.noFill(placementId));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /** Shows a loaded ad once: impression, video completed (the reward), closed. */
    public boolean show()
    {
        if (!loaded) {
            postOnMain(() -> {
                if (listener != null) {
                    listener.onError(this, AdError.notLoaded(placementId));
                }
            });
            return false;
        }
        loaded = false;
        postOnMain(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
        postOnMain(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        });
        postOnMain(() -> {
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    private static void postOnMain(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class LoadConfigBuilder
    {
        private RewardedVideoAdListener listener;
        private String bid;

        private LoadConfigBuilder()
        {
        }

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener)
        {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withBid(String bid)
        {
            this.bid = bid;
            return this;
        }

        public LoadConfig build()
        {
            return new LoadConfig(listener, bid);
        }
    }

    public static final class LoadConfig
    {
        private final RewardedVideoAdListener listener;
        private final String bid;

        private LoadConfig(RewardedVideoAdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
