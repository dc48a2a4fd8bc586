// Stand-in for the YSO Network SDK (an ad service, not available here).
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

/**
 * The YSO Network SDK: one loaded ad per format, keyed by the placement id it was loaded for.
 * Results reach the caller on the main thread.
 */
public final class YsoNetwork {

    public static final String SDK_VERSION = "1.2.7";

    private static Application application;
    private static String interstitialId;
    private static String rewardedId;
    private static String bannerId;

    private YsoNetwork() {
    }

    public static boolean isInitialize() {
        return application != null;
    }

    public static void initialize(Application app) {
        if (app == null) {
            throw new IllegalArgumentException("application is null");
        }
        application = app;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The bidding signal: the app's package and the SDK version.
     */
    public static String getSignal() {
        String bundle = application != null ? application.getPackageName() : "";
        return "yso:" + bundle + ":" + SDK_VERSION;
    }

    public static void interstitialLoad(String placementId, String adm, YNManager.ActionLoad action) {
        interstitialId = null;
        load(placementId, action, () -> interstitialId = placementId);
    }

    public static void rewardedLoad(String placementId, String adm, YNManager.ActionLoad action) {
        rewardedId = null;
        load(placementId, action, () -> rewardedId = placementId);
    }

    public static void bannerLoad(String placementId, String adm, YNManager.ActionLoad action) {
        bannerId = null;
        load(placementId, action, () -> bannerId = placementId);
    }

    public static void interstitialShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        boolean loaded = placementId != null && placementId.equals(interstitialId);
        interstitialId = null;
        showFullscreen(loaded, false, action, activity);
    }

    public static void rewardedShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        boolean loaded = placementId != null && placementId.equals(rewardedId);
        rewardedId = null;
        showFullscreen(loaded, true, action, activity);
    }

    /**
     * Hands the loaded banner's view to the caller, which places it on screen.
     */
    public static void bannerShow(String placementId, YNManager.ActionDisplay action, Activity activity) {
        boolean loaded = placementId != null && placementId.equals(bannerId);
        post(() -> {
            if (!loaded || activity == null) {
                action.onClose(false, false);
                return;
            }
            action.onDisplay(new FrameLayout(activity));
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void load(String placementId, YNManager.ActionLoad action, Runnable onFilled) {
        post(() -> {
            if (!isInitialize()) {
                action.onLoad(YNEnumActionError.NotInitialized);
            } else if (placementId == null || placementId.isEmpty()) {
                action.onLoad(YNEnumActionError.NoFill);
            } else {
                onFilled.run();
                // In this stub any non-empty placement id fills once the SDK is initialized, and
                // adm is never read; a real load fetches an ad and may come back with NoFill.
                action.onLoad(YNEnumActionError.None);
            }
        });
    }

    private static void showFullscreen(boolean loaded, boolean rewarded, YNManager.ActionDisplay action,
                                       Activity activity) {
        post(() -> {
            if (!loaded || activity == null) {
                action.onClose(false, false);
                return;
            }
            // This stub shows an empty FrameLayout and at once reports a successful close, with
            // the reward for rewarded ads; the real SDK shows an ad and closes only when the user
            // dismisses it.
            action.onDisplay(new FrameLayout(activity));
            action.onClose(true, rewarded);
        });
    }
}
