// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/** Loading from a bid payload. */
public interface AdLoad {

    interface Listener {
        void onAdLoadSuccess(MolocoAd ad);

        void onAdLoadFailed(MolocoAdError error);
    }
}
