// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

/** A banner view. show() on a cached banner reports requested, shown and impression. */
public final class Banner extends FrameLayout implements Ad
{
    public enum BannerSize
    {
        /**
         * Only STANDARD exists here; Chartboost also defines MEDIUM and LEADERBOARD.
         */
        STANDARD(320, 50);

        private final int width;
        private final int height;

        BannerSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    private final AdSession session;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation)
    {
        super(context);
        // The mediation argument is ignored, and the view stays empty, holding only its minimum
        // size.
        session = new AdSession(this, AdSession.Kind.BANNER, location, callback);
        if (size != null)
        {
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(size.width * density));
            setMinimumHeight(Math.round(size.height * density));
        }
    }

    @Override
    public void cache()
    {
        session.cache(false, null);
    }

    @Override
    public void cache(String bidResponse)
    {
        session.cache(true, bidResponse);
    }

    @Override
    public void show()
    {
        session.show();
    }

    /** Takes the banner off the screen; it reports nothing more. */
    public void detach()
    {
        session.detach();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public String toString()
    {
        return "Banner(" + session.location() + ")";
    }
}
