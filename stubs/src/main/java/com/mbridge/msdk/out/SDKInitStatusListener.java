// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String error);
}
