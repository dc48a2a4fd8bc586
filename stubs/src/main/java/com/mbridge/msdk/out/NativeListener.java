// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import java.util.List;

/**
 * Holder of the native ad listener type that MBBidNativeHandler.setAdListener takes.
 */
public final class NativeListener {
    private NativeListener() {
    }

    public interface NativeAdListener {
        /** The loaded ads; template is the layout template id (always 0 here, no template). */
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        /** Reported once a loaded campaign's view has been registered. */
        void onLoggingImpression(int adSourceType);
    }
}
