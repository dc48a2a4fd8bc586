// Stand-in for the ironSource SDK (an ad service, not available here).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Demand-only ads by instance id. A non-empty instance id fills; a filled instance can be shown
 * once. Interstitial and rewarded events go to the listener registered last through the static
 * setters, read when the event is delivered.
 */
public class IronSource {

    /** Error code reported when an instance has no ad to serve. */
    private static final int ERROR_CODE_NO_FILL = 1;
    /** Error code reported when an instance is shown without a loaded ad. */
    private static final int ERROR_CODE_NOT_LOADED = 2;

    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static volatile boolean consent;

    private static final Set<String> loadedInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> loadedRewardedVideos = ConcurrentHashMap.newKeySet();
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new ConcurrentHashMap<>();

    private IronSource() {
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        if (!fills(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    ISDemandOnlyInterstitialListener listener = interstitialListener;
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(instanceId, noFill(instanceId));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadedInterstitials.add(instanceId);
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (instanceId == null || !loadedInterstitials.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    ISDemandOnlyInterstitialListener listener = interstitialListener;
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(instanceId, notLoaded(instanceId));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdOpened(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialAdClosed(instanceId);
                }
            }
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        if (!fills(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoadFailed(instanceId, noFill(instanceId));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                loadedRewardedVideos.add(instanceId);
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (instanceId == null || !loadedRewardedVideos.remove(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(instanceId, notLoaded(instanceId));
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAdOpened(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAdRewarded(instanceId);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(instanceId);
                }
            }
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        if (instanceId != null) {
            banners.put(instanceId, banner);
        }
        banner.loadForInstance(instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        if (instanceId == null) {
            return;
        }
        ISDemandOnlyBannerLayout banner = banners.remove(instanceId);
        if (banner != null) {
            banner.destroyForInstance();
        }
    }

    private static boolean fills(String instanceId) {
        return instanceId != null && !instanceId.isEmpty();
    }

    private static IronSourceError noFill(String instanceId) {
        return new IronSourceError(ERROR_CODE_NO_FILL, "No fill for instance '" + instanceId + "'");
    }

    private static IronSourceError notLoaded(String instanceId) {
        return new IronSourceError(ERROR_CODE_NOT_LOADED, "No ad loaded for instance '" + instanceId + "'");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
