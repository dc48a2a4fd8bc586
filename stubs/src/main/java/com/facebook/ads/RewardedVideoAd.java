// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener>
{
    public RewardedVideoAd(Context context, String placementId)
    {
        super(placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig()
    {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config)
    {
        load(config.listener);
    }

    /** A show reports: impression, video completed (the reward), closed. */
    @Override
    void reportShow()
    {
        // All three callbacks are posted together in this stub; in Audience Network completion
        // waits for the video to play and closing waits for the user.
        post(l -> l.onLoggingImpression(this));
        post(l -> l.onRewardedVideoCompleted());
        post(l -> l.onRewardedVideoClosed());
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
