// Stand-in for the Unity Ads SDK (an ad service, not available here).
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout
{
    public interface IListener
    {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size)
    {
        // Only the minimum size is set; unlike the real banner, no ad content is ever drawn.
        super(activity);
        this.placementId = placementId;
        if (size != null) {
            float density = activity.getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(size.getWidth() * density));
            setMinimumHeight(Math.round(size.getHeight() * density));
        }
    }

    public void setListener(IListener listener)
    {
        this.listener = listener;
    }

    /** Fills when the placement id is non-empty. */
    public void load()
    {
        // No network request is made; unlike Unity Ads, any non-empty placement fills, and clicks
        // or leaving the app are never reported.
        postOnMain(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill for placement '" + placementId + "'"));
                }
                return;
            }
            loaded = true;
            shown = false;
            if (listener != null) {
                listener.onBannerLoaded(this);
            }
            reportShownIfOnScreen();
        });
    }

    public void destroy()
    {
        destroyed = true;
        listener = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        reportShownIfOnScreen();
    }

    private static void postOnMain(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** A loaded banner counts as shown once it is placed in a layout; reported once per load. */
    private void reportShownIfOnScreen()
    {
        if (!loaded || shown || destroyed || getParent() == null) {
            return;
        }
        shown = true;
        postOnMain(() -> {
            if (!destroyed && listener != null) {
                listener.onBannerShown(this);
            }
        });
    }
}
