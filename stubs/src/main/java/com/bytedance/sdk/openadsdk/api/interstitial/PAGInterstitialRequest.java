// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.interstitial;

/**
 * Options for an interstitial load. The project sets none.
 */
public class PAGInterstitialRequest {
    public PAGInterstitialRequest() {
    }
}
