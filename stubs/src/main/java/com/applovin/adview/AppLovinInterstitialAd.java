// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Makes the dialogs that show interstitial ads. Showing an ad reports it displayed, then hidden.
 */
public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog();
    }

    private static class Dialog implements AppLovinInterstitialAdDialog {

        private AppLovinAdDisplayListener displayListener;
        private AppLovinAdClickListener clickListener;

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            this.displayListener = listener;
        }

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Displayed and hidden arrive back to back with nothing drawn, and nothing happens without
         * a display listener; the AppLovin dialog shows the ad full screen, listener or not.
         */
        @Override
        public void showAndRender(final AppLovinAd ad) {
            // Without an ad there is nothing to render; this listener has no failure event.
            if (ad == null || displayListener == null) {
                return;
            }
            final AppLovinAdDisplayListener listener = displayListener;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.adDisplayed(ad);
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.adHidden(ad);
                }
            });
        }
    }
}
