// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad
{
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
        this.placementId = placementId;
        if (adSize != null) {
            float density = context.getResources().getDisplayMetrics().density;
            if (adSize.getWidth() > 0) {
                setMinimumWidth(Math.round(adSize.getWidth() * density));
            }
            setMinimumHeight(Math.round(adSize.getHeight() * density));
        }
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
        // The bid in the config is ignored, and any non-empty placement id fills with no request,
        // unlike Audience Network, which loads the banner from its servers.
        listener = config.listener;
        postOnMain(() -> {
            if (destroyed) {
                return;
            }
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
            logImpressionIfOnScreen();
        });
    }

    public void destroy()
    {
        destroyed = true;
        loaded = false;
        listener = null;
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        logImpressionIfOnScreen();
    }

    /** A loaded banner logs its impression once it is placed in a layout; once per load. */
    private void logImpressionIfOnScreen()
    {
        // Here having a parent is enough to log; nothing is ever drawn in the view.
        if (!loaded || impressionLogged || destroyed || getParent() == null) {
            return;
        }
        impressionLogged = true;
        postOnMain(() -> {
            if (!destroyed && listener != null) {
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
        private AdListener listener;
        private String bid;

        private LoadConfigBuilder()
        {
        }

        public LoadConfigBuilder withAdListener(AdListener listener)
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
        private final AdListener listener;
        private final String bid;

        private LoadConfig(AdListener listener, String bid)
        {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
