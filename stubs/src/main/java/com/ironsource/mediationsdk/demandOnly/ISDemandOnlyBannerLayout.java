// Stand-in for the ironSource SDK (an ad service, not available here).
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * A demand-only banner. It is its own banner view, and it reports the banner shown once, when a
 * loaded banner is on screen (attached to a window).
 */
public class ISDemandOnlyBannerLayout extends FrameLayout {

    /** Error code reported when an instance has no banner to serve. */
    private static final int ERROR_CODE_NO_FILL = 1;

    private ISDemandOnlyBannerListener listener;
    private String instanceId;
    private boolean loaded;
    private boolean shownReported;
    private boolean destroyed;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        // The size is ignored: the layout takes whatever size its parent gives it, where the
        // ironSource SDK sizes the banner from it.
        super(activity);
    }

    public View getBannerView() {
        return this;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** Called by IronSource.loadISDemandOnlyBanner. */
    public void loadForInstance(final String instanceId) {
        this.instanceId = instanceId;
        // Any non-empty instance id fills and no request is made, so an id such as "x" always
        // loads. In the ironSource SDK, fill depends on the ad network's answer. onBannerAdClicked
        // and onBannerAdLeftApplication never fire here.
        final boolean fills = instanceId != null && !instanceId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!fills) {
                    if (listener != null) {
                        listener.onBannerAdLoadFailed(instanceId,
                                new IronSourceError(ERROR_CODE_NO_FILL, "No fill for instance '" + instanceId + "'"));
                    }
                    return;
                }
                loaded = true;
                shownReported = false;
                if (listener != null) {
                    listener.onBannerAdLoaded(instanceId);
                }
                if (isAttachedToWindow()) {
                    reportShown();
                }
            }
        });
    }

    /** Called by IronSource.destroyISDemandOnlyBanner: the banner stops reporting and leaves the screen. */
    public void destroyForInstance() {
        destroyed = true;
        loaded = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (!loaded || shownReported || destroyed) {
            return;
        }
        shownReported = true;
        final String shownInstanceId = instanceId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onBannerAdShown(shownInstanceId);
                }
            }
        });
    }
}
