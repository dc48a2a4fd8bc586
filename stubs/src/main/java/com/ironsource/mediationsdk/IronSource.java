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
import java.util.function.Consumer;
import java.util.function.Supplier;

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
        // Stored but never read here, so it changes no ad behaviour, unlike the SDK.
        IronSource.consent = consent;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, final String instanceId) {
        load(instanceId, loadedInterstitials, () -> interstitialListener,
                listener -> listener.onInterstitialAdReady(instanceId),
                listener -> listener.onInterstitialAdLoadFailed(instanceId, noFill(instanceId)));
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        show(instanceId, loadedInterstitials, () -> interstitialListener,
                listener -> listener.onInterstitialAdShowFailed(instanceId, notLoaded(instanceId)),
                listener -> listener.onInterstitialAdOpened(instanceId),
                listener -> listener.onInterstitialAdClosed(instanceId));
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, final String instanceId) {
        load(instanceId, loadedRewardedVideos, () -> rewardedVideoListener,
                listener -> listener.onRewardedVideoAdLoadSuccess(instanceId),
                listener -> listener.onRewardedVideoAdLoadFailed(instanceId, noFill(instanceId)));
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        show(instanceId, loadedRewardedVideos, () -> rewardedVideoListener,
                listener -> listener.onRewardedVideoAdShowFailed(instanceId, notLoaded(instanceId)),
                listener -> listener.onRewardedVideoAdOpened(instanceId),
                listener -> listener.onRewardedVideoAdRewarded(instanceId),
                listener -> listener.onRewardedVideoAdClosed(instanceId));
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

    /** A filled instance is marked loaded, then reported ready; an empty one reports the load failure. */
    private static <L> void load(String instanceId, Set<String> loaded, Supplier<L> listener,
                                 Consumer<L> ready, Consumer<L> failed) {
        if (!fills(instanceId)) {
            deliver(listener, failed);
            return;
        }
        post(() -> {
            loaded.add(instanceId);
            deliverNow(listener, ready);
        });
    }

    /** A loaded instance is used up and reports each event in turn; any other reports the show failure. */
    @SafeVarargs
    private static <L> void show(String instanceId, Set<String> loaded, Supplier<L> listener,
                                 Consumer<L> failed, Consumer<L>... events) {
        if (instanceId == null || !loaded.remove(instanceId)) {
            deliver(listener, failed);
            return;
        }
        // All events are posted back to back with no user action; the SDK sends rewarded only on
        // completion and closed only when the user closes the ad.
        for (Consumer<L> event : events) {
            deliver(listener, event);
        }
    }

    /** Posts the event to the listener registered when it is delivered, if there is one. */
    private static <L> void deliver(Supplier<L> listener, Consumer<L> event) {
        post(() -> deliverNow(listener, event));
    }

    private static <L> void deliverNow(Supplier<L> listener, Consumer<L> event) {
        L current = listener.get();
        if (current != null) {
            event.accept(current);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
