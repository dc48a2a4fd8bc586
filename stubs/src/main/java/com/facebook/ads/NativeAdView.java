// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout
{
    private final NativeAd nativeAd;

    private NativeAdView(Context context, NativeAd nativeAd)
    {
        super(context);
        this.nativeAd = nativeAd;
    }

    /**
     * The view of a native ad. Its impression is logged once the view is placed in a layout:
     * checked after the caller's current work, and whenever it is attached to a window.
     */
    public static View render(Context context, NativeAd nativeAd)
    {
        // The view is an empty frame with no title, media or other ad assets, unlike Audience
        // Network, whose render builds the ad's template view.
        NativeAdView view = new NativeAdView(context, nativeAd);
        new Handler(Looper.getMainLooper()).post(view::reportIfPlaced);
        return view;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        reportIfPlaced();
    }

    private void reportIfPlaced()
    {
        if (getParent() != null) {
            nativeAd.onRenderedViewShown();
        }
    }
}
