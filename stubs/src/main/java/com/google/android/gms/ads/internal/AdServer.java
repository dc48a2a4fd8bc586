// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Supplier;

/**
 * What the ad server answers: a request fills when its ad unit id is non-empty, and one impression
 * pays the floor the request carries. Every answer reaches the caller on the main thread.
 */
public final class AdServer
{
    /** Paid value of one impression, in micros, for a request that carries no floor (an ecpm of 1.0). */
    public static final long DEFAULT_VALUE_MICROS = 1000;

    /**
     * The AdMob extras carry the floor under "rusd" in cents per thousand impressions; one
     * impression pays a thousandth of it, which is 10 micros per cent.
     */
    private static final String FLOOR_EXTRA = "rusd";
    private static final long MICROS_PER_FLOOR_CENT = 10;

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_ALREADY_SHOWN = 1;
    public static final int ERROR_CODE_NO_ACTIVITY = 2;

    private AdServer()
    {
    }

    public static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean fills(String adUnitId)
    {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    public static LoadAdError noFill(String adUnitId)
    {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill for ad unit id \"" + adUnitId + "\".", ERROR_DOMAIN);
    }

    /** The value one impression pays for an ad loaded with this request. */
    public static AdValue paidValue(AdRequest request)
    {
        Bundle extras = request == null ? null : request.getNetworkExtrasBundle(AdMobAdapter.class);
        String floor = extras == null ? null : extras.getString(FLOOR_EXTRA);
        if (floor != null)
        {
            try
            {
                // A floor of "250" pays 250 × 10 = 2500 micros; zero, negative or unparsable
                // floors pay the default, whereas the SDK reports what the ad earned.
                long cents = Long.parseLong(floor.trim());
                if (cents > 0) return new AdValue(cents * MICROS_PER_FLOOR_CENT);
            }
            catch (NumberFormatException ignored)
            {
                // Not a number: the request carries no usable floor.
            }
        }
        return new AdValue(DEFAULT_VALUE_MICROS);
    }

    /**
     * Answers a full-screen load: the ad made by {@code factory} when the ad unit id fills, a no-fill
     * error otherwise.
     */
    public static <T> void load(final String adUnitId, final AdLoadCallback<T> callback, final Supplier<T> factory)
    {
        // No network call is made; the ad, and so its paid value, is built only when the posted
        // answer runs.
        post(() ->
        {
            if (callback == null) return;
            if (fills(adUnitId))
            {
                callback.onAdLoaded(factory.get());
            }
            else
            {
                callback.onAdFailedToLoad(noFill(adUnitId));
            }
        });
    }
}
