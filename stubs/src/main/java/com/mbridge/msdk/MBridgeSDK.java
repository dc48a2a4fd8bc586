// Stand-in for the Mintegral SDK (an ad service, not available here).
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK instance handed out by MBridgeSDKFactory. init keeps the configuration map and reports
 * success on the main thread.
 */
public class MBridgeSDK {
    private static final String KEY_APP_ID = "mbridge_appid";
    private static final String KEY_APP_KEY = "mbridge_appkey";

    private int privateInfoType = -1;
    private int consentStatus = -1;
    private Map<String, String> configuration;

    public void setUserPrivateInfoType(Context context, String key, int value) {
        privateInfoType = value;
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        configuration = map;
        // Always reports onInitSuccess and never onInitFail, and no key in the map is checked.
        // Mintegral's init can fail instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitSuccess();
            }
        });
    }
}
