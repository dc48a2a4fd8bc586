// Stand-in for the AppLovin SDK (an ad service, not available here).
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

/**
 * Shows a rewarded ad: displayed, the video played to the end, the reward verified, then hidden.
 */
public class AppLovinIncentivizedInterstitial {

    public AppLovinIncentivizedInterstitial() {
    }

    public void show(final AppLovinAd ad,
                     final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        // Without an ad there is nothing to show; these listeners have no failure event.
        if (ad == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }
        });
        // Playback is always reported as fully watched and the reward as verified with an empty
        // response, though no video plays; AppLovin reports what was actually watched and what its
        // server validated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
                if (rewardListener != null) {
                    rewardListener.userRewardVerified(ad, Collections.<String, String>emptyMap());
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
