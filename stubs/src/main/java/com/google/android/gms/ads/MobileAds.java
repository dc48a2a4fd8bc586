// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.AdServer;

import java.util.Collections;

public final class MobileAds
{
    private static final String SDK_VERSION = "1.0.0-stand-in";

    /** Name under which the SDK itself reports its state in the adapter status map. */
    private static final String ADAPTER_NAME = MobileAds.class.getName();

    private MobileAds()
    {
    }

    /** Starts the SDK; the listener hears that the SDK itself is ready. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener)
    {
        // This stub reports one ready entry, for the SDK itself, with no network setup; the Mobile
        // Ads SDK's status lists the state of each mediation adapter.
        AdServer.post(() ->
        {
            if (listener == null) return;
            AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY, "Ready");
            listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(ADAPTER_NAME, status)));
        });
    }

    public static String getVersion()
    {
        return SDK_VERSION;
    }
}
