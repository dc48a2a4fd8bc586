// Stand-in for the Pangle SDK (an ad service, not available here).
package com.bytedance.sdk.openadsdk.api.reward;

/**
 * Options for a rewarded load. The project sets none.
 */
public class PAGRewardedRequest {
    public PAGRewardedRequest() {
    }
}
