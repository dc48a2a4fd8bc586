// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.AdServer;

/**
 * A banner view. A load reports loaded (or failed to load); once the loaded banner has a parent it
 * reports its impression, then its paid event. Nothing is reported after destroy() or for a load
 * that a newer load replaced.
 */
public abstract class BaseAdView extends FrameLayout
{
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private AdValue value;
    private int loadCount;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    protected BaseAdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        if (adSize == null) return;
        float density = getResources().getDisplayMetrics().density;
        // This stub only sets the minimum size and keeps nothing, so a load without a size goes
        // ahead; the Mobile Ads SDK stores the size and requires it before loadAd.
        setMinimumWidth(Math.round(adSize.width() * density));
        setMinimumHeight(Math.round(adSize.height() * density));
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener()
    {
        return adListener;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener)
    {
        paidListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        final int load = ++loadCount;
        final String unitId = adUnitId;
        final AdValue loadValue = AdServer.paidValue(request);
        loaded = false;
        impressed = false;
        AdServer.post(() ->
        {
            if (destroyed || load != loadCount) return;
            AdListener listener = adListener;
            // Fill depends only on the unit id captured at the call, with no network request; the
            // Mobile Ads SDK asks its servers.
            if (!AdServer.fills(unitId))
            {
                if (listener != null) listener.onAdFailedToLoad(AdServer.noFill(unitId));
                return;
            }
            value = loadValue;
            loaded = true;
            if (listener != null) listener.onAdLoaded();
            AdServer.post(this::reportImpressionIfOnScreen);
        });
    }

    public void destroy()
    {
        destroyed = true;
        adListener = null;
        paidListener = null;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (loaded && !impressed) AdServer.post(this::reportImpressionIfOnScreen);
    }

    private void reportImpressionIfOnScreen()
    {
        if (destroyed || !loaded || impressed || getParent() == null) return;
        impressed = true;
        final int load = loadCount;
        AdListener listener = adListener;
        if (listener != null) listener.onAdImpression();
        AdServer.post(() ->
        {
            if (destroyed || load != loadCount) return;
            OnPaidEventListener paid = paidListener;
            if (paid != null) paid.onPaidEvent(value);
        });
    }
}
