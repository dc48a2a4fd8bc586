// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.moloco.sdk.publisher.init.MolocoInitParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Entry point of the SDK: initialisation, bid tokens and creation of the three ad formats.
 * Created ads are handed over on the main thread; they load from a bid payload afterwards.
 */
public final class Moloco {

    /** Receives the outcome of {@link #initialize}. */
    public interface InitializationListener {
        void onMolocoInitializationStatus(MolocoInitStatus status);
    }

    /** Receives a bid token, or an error (and a null token) when there is none. */
    public interface BidTokenListener {
        void onBidTokenResult(String bidToken, MolocoAdError error);
    }

    private static Context appContext;
    private static String appKey;
    private static boolean initialized;

    private Moloco() {
    }

    public static void initialize(MolocoInitParams params, InitializationListener listener) {
        appContext = params.getAppContext();
        appKey = params.getAppKey();
        initialized = true;
        // Always reports SUCCESS without contacting any server, whereas the real SDK can report a
        // failed initialisation.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onMolocoInitializationStatus(
                        new MolocoInitStatus(Initialization.SUCCESS, "Initialized with app key " + appKey)));
    }

    /**
     * Answers at once, in the caller's thread: the adapter reads the token right after asking.
     */
    public static void getBidToken(MediationInfo mediationInfo, Context context, BidTokenListener listener) {
        if (!initialized) {
            listener.onBidTokenResult(null, new MolocoAdError(null, "SDK not initialized"));
            return;
        }
        // The token is built locally from the app key, mediation name and package name, whereas
        // the real SDK issues its own opaque token.
        String token = "moloco:" + appKey + ":" + mediationInfo.getName() + ":" + context.getPackageName();
        listener.onBidTokenResult(token, null);
    }

    public static void createInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                          Function2<InterstitialAd, MolocoAdError, Unit> callback) {
        if (!initialized) {
            deliver(callback, null, new MolocoAdError(adUnitId, "SDK not initialized"));
            return;
        }
        deliver(callback, new InterstitialAd(adUnitId), null);
    }

    public static void createRewardedInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                                  Function2<RewardedInterstitialAd, MolocoAdError, Unit> callback) {
        if (!initialized) {
            deliver(callback, null, new MolocoAdError(adUnitId, "SDK not initialized"));
            return;
        }
        deliver(callback, new RewardedInterstitialAd(adUnitId), null);
    }

    public static void createBanner(MediationInfo mediationInfo, String adUnitId, String watermark,
                                    Function2<Banner, MolocoAdError, Unit> callback) {
        if (!initialized) {
            deliver(callback, null, new MolocoAdError(adUnitId, "SDK not initialized"));
            return;
        }
        deliver(callback, new Banner(appContext, adUnitId), null);
    }

    private static <T> void deliver(Function2<T, MolocoAdError, Unit> callback, T ad, MolocoAdError error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(ad, error));
    }
}
