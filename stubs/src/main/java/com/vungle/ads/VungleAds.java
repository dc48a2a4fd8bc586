// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** SDK entry point: start-up and the bidding token. */
public final class VungleAds {

    private static final String SDK_VERSION = "7.4.1";

    private static String appId;

    private VungleAds() {
    }

    /** Starts the SDK for an app and reports success on the main thread. */
    public static void init(Context context, String appId, InitializationListener listener) {
        VungleAds.appId = appId;
        // Success is always reported; unlike the real SDK, a bad app id cannot fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    /** The bidding token, made from the app, the app id the SDK was started with and the consent. */
    public static String getBiddingToken(Context context) {
        // Readable text here, unlike the opaque encoded token of the real SDK.
        return "vungle:" + context.getPackageName() + ":" + appId + ":gdpr=" + VunglePrivacySettings.describeGdpr();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
