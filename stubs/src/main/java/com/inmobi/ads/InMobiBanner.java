// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

/**
 * A banner for one placement. A load fills when the placement id is a real one (above zero). Once
 * a filled banner has been put in a layout it reports displayed, then impression, once per load.
 */
public class InMobiBanner extends FrameLayout {

    public enum AnimationType {
        ROTATE_HORIZONTAL_AXIS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private BannerAdEventListener listener;
    private boolean loaded;
    private boolean displayReported;
    private boolean destroyed;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /** The size the host lays the banner out at; the layout parameters it is added with decide. */
    public void setBannerSize(int widthDp, int heightDp) {
    }

    /** The stand-in never changes its content, so there is nothing to animate. */
    public void setAnimationType(AnimationType animationType) {
    }

    /** The stand-in never refreshes; a new banner only comes from a new load. */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Loads a banner for the placement. */
    public void load() {
        requestAd();
    }

    /** Loads the banner the bid response describes; it fills under the same rule as load(). */
    public void load(byte[] response) {
        requestAd();
    }

    private void requestAd() {
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (placementId <= 0) {
                loaded = false;
                listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill(placementId));
                return;
            }
            loaded = true;
            displayReported = false;
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
            // The host usually places the banner while handling the load.
            mainHandler.post(this::reportDisplayed);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::reportDisplayed);
    }

    private void reportDisplayed() {
        if (!loaded || destroyed || displayReported || getParent() == null || listener == null) {
            return;
        }
        displayReported = true;
        listener.onAdDisplayed(this);
        listener.onAdImpression(this);
    }

    /** Stops the banner for good and takes it off the screen. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
