// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener>
{
    public InterstitialAd(Context context, String placementId)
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

    /** A show reports: displayed, impression, dismissed. */
    @Override
    void reportShow()
    {
        // All three callbacks are posted together, so dismissal follows at once in this stub; in
        // Audience Network it comes only when the user closes the ad.
        post(l -> l.onInterstitialDisplayed(this));
        post(l -> l.onLoggingImpression(this));
        post(l -> l.onInterstitialDismissed(this));
    }

    public static final class LoadConfigBuilder
    {
        private InterstitialAdListener listener;
        private String bid;

        private LoadConfigBuilder()
        {
        }

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener)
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
        private final InterstitialAdListener listener;
        private final String bid;

        private LoadConfig(InterstitialAdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
