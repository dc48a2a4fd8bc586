// Stand-in for the AppicAds SDK (an ad service, not available here).
package com.roibooster.sdk.core.utils;

import com.roibooster.sdk.core.others.APAdError;

public interface APSDKListener {
    void onSDKInitializeSuccess();

    void onSDKInitializeFail(APAdError error);
}
