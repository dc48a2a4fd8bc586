// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner view for one zone. It loads through the SDK's ad service and reports the ad displayed
 * once, when a loaded ad is on screen (attached to a window).
 */
public class AppLovinAdView extends FrameLayout {

    private final AppLovinSdk sdk;
    private final String zoneId;

    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    private AppLovinAd ad;
    private boolean displayReported;
    private boolean destroyed;

    /**
     * The size is ignored and the view stays an empty layout, so no click is ever reported; the
     * AppLovin banner draws the ad at that size and reports the user's taps.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                if (destroyed) {
                    return;
                }
                ad = received;
                displayReported = false;
                if (loadListener != null) {
                    loadListener.adReceived(received);
                }
                if (isAttachedToWindow()) {
                    reportDisplayed();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (destroyed) {
                    return;
                }
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayed();
    }

    private void reportDisplayed() {
        if (ad == null || displayReported || destroyed) {
            return;
        }
        displayReported = true;
        final AppLovinAd shown = ad;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && displayListener != null) {
                    displayListener.adDisplayed(shown);
                }
            }
        });
    }
}
