// Stand-in for the Unity Ads SDK (an ad service, not available here).
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds
{
    private static final String VERSION = "4.12.0";

    /** Placements loaded and not yet shown. Read and written on the main thread only. */
    private static final Set<String> loadedPlacements = new HashSet<>();

    private static boolean debugMode;

    private UnityAds()
    {
    }

    public enum UnityAdsInitializationError
    {
    }

    public enum UnityAdsLoadError
    {
        NO_FILL
    }

    public enum UnityAdsShowError
    {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState
    {
        COMPLETED
    }

    private static void postOnMain(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static void setDebugMode(boolean enabled)
    {
        // Only stored in this stub; unlike Unity Ads, logging does not change.
        debugMode = enabled;
    }

    public static String getVersion()
    {
        return VERSION;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener)
    {
        // Context, game id and test mode are ignored and completion is always reported; the real
        // SDK can report failure, whose error enum is empty here.
        postOnMain(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    /** Fills when the placement id is non-empty; the ad stays ready until it is shown. */
    public static void load(String placementId, IUnityAdsLoadListener listener)
    {
        // No network request is made here; unlike Unity Ads, any non-empty placement fills.
        postOnMain(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement '" + placementId + "'");
                }
                return;
            }
            loadedPlacements.add(placementId);
            if (listener != null) {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    /** Shows a loaded placement: show start, then completion (watched to the end). */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener)
    {
        // The activity and options are ignored and nothing is displayed; completion is always
        // COMPLETED and clicks never fire.
        postOnMain(() -> {
            if (!loadedPlacements.remove(placementId)) {
                if (listener != null) {
                    listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement '" + placementId + "' is not ready");
                }
                return;
            }
            if (listener != null) {
                listener.onUnityAdsShowStart(placementId);
            }
            postOnMain(() -> {
                if (listener != null) {
                    listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
                }
            });
        });
    }
}
