// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/**
 * Hands out the single SDK instance.
 */
public final class MBridgeSDKFactory {
    private static MBridgeSDK sdk;

    private MBridgeSDKFactory() {
    }

    public static synchronized MBridgeSDK getMBridgeSDK() {
        if (sdk == null) {
            sdk = new MBridgeSDK();
        }
        return sdk;
    }
}
