/*
 * Sends the app init request for an app id and gives the parsed configuration to the caller. A
 * background task builds a body with two maps, "user" and "device", from UtilityClass and
 * DeviceUtils values. It then posts the body to the environment's init URL. A parsed response
 * stores any A/B test ids it carries before OnSuccess is called. A 400 response clears the stored
 * ids and resends at once, up to a limit. A timeout resends after a growing delay. Both counters
 * are static, so they are shared by every init request in flight.
 */
package com.cybetix.almadaplugin.InitRequest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.HashMap;
import java.util.Map;

public class AlmadaInitHTTPRequest {
  /**
   * Seconds to wait before resending after a timeout. It grows by 10 up to 60, and returns to 0 on
   * any success or failure response.
   */
  private static int m_retryDelay = 0;
  /**
   * Counts the retries after HTTP 400 responses. A successful response, or giving up, sets it back
   * to zero.
   */
  private static int m_retryCount = 0;
  /**
   * Allows at most five resends after 400 responses, which makes six requests in all before
   * OnFailure is called.
   */
  private static final int MAX_RETRIES = 5;
  /**
   * OnFailure receives either the error message from the HTTP layer or, when JSON parsing fails,
   * the raw response body.
   */
  public interface IAppInitRequestCallback {
    void OnSuccess(AppInitResponseData response);
    void OnFailure(String errorMessage);
  }

  // AsyncTask to send the HTTP request on a background thread
  private static class AppInitRequestTask extends AsyncTask<String, Void, Void> {
    private String appId;
    private IAppInitRequestCallback callback;

    public AppInitRequestTask(String appId, IAppInitRequestCallback callback) {
      this.appId = appId;
      this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... strings) {
      String url = UtilityClass.getInstance().getUrlBasedOnEnvironment("ads/config/app/" + this.appId + "/init");
      Map<String, String> headers = UtilityClass.getInstance().getCommonHeadersForHTTPRequests();

      // Check if test mode is active and add test headers
      if (UtilityClass.getInstance().isUnitTestModeActive())
      {
        String appInitHeader = UtilityClass.getInstance().getAppInitRequestHeader();
        if(appInitHeader != null && !appInitHeader.isEmpty())
        {
          headers.put("x-test-fake", "true");
          headers.put("x-test-code", UtilityClass.getInstance().getAppInitRequestHeader());
        }
      }

      AlmadaLogger.getInstance().log("[ALMADA] Init request url:" + url);
      // Build the "user" object
      Map<String, Object> user = new HashMap<>();
      user.put("country", UtilityClass.getInstance().getThreeDigitCountryCode());
      String abTestGroupAppId = UtilityClass.getInstance().getAbTestGroupId();
      String abTestId = UtilityClass.getInstance().getAbTestId();
      // A missing or empty A/B test id is sent as an empty string, never as null.
      user.put("ab_test_group_app_id", (abTestGroupAppId != null && !abTestGroupAppId.isEmpty()) ?  abTestGroupAppId : "");
      user.put("ab_test_id",           (abTestId != null && !abTestId.isEmpty()) ?  abTestId : "");
      // The same install id is sent both as app_install_id and as almada_player_id.
      user.put("app_install_id", UtilityClass.getInstance().appInstallID);
      user.put("game_vendor_id", DeviceUtils.getDeviceIFV(UtilityClass.getInstance().activity));
      user.put("almada_player_id", UtilityClass.getInstance().appInstallID);
      user.put("app_session_id", UtilityClass.getInstance().sesssionID);
      user.put("sdk_ver", UtilityClass.getInstance().unitySdkVersion);

      // Build the "device" object
      Map<String, Object> device = new HashMap<>();
      device.put("country"              , UtilityClass.getInstance().getThreeDigitCountryCode());
      device.put("type"                 , DeviceUtils.getDeviceType(UtilityClass.getInstance().activity));
      device.put("model"                , DeviceUtils.getBrand());
      device.put("os"                   , "Android");
      device.put("osv"                  , DeviceUtils.getAndroidVersion());
      device.put("system_memory"        , DeviceUtils.getDeviceRAMMemory(UtilityClass.getInstance().activity));
      device.put("available_memory"     , DeviceUtils.getDeviceAvailableRAMMemory(UtilityClass.getInstance().activity));
      device.put("processor_type"       , DeviceUtils.getCPUInfo());
      device.put("device_connection_type" , DeviceUtils.getConnectionType(UtilityClass.getInstance().activity));

      // Build the main body
      Map<String, Object> body = new HashMap<>();
      body.put("user", user);
      body.put("device", device);

      HTTPRequestsManager.sendHTTPRequest(url, "POST", headers, body, new HTTPRequestsManager.IRequestCallback() {
        @Override
        public void onSuccess(String responseContent) {
          Gson gson = new Gson();
          // Parse the response string into the AppInitResponseData object
          AlmadaLogger.getInstance().log("[ALMADA] Init response Json:" + responseContent);
          AppInitResponseData responseData;
          try {
            responseData = gson.fromJson(responseContent, AppInitResponseData.class);
          } catch (JsonSyntaxException e) {
            // A body that is not the init JSON counts as a failure.
            callback.OnFailure(responseContent);
            return;
          }
          // Only non-null ids from the response are stored. A null one leaves the stored value
          // unchanged.
          if(responseData.ab_test_group_app_id != null)
            UtilityClass.getInstance().setAbTestGroupId(responseData.ab_test_group_app_id);
          if(responseData.ab_test_id != null)
            UtilityClass.getInstance().setAbTestId(responseData.ab_test_id);

          // The counters are reset only after the caller's OnSuccess returns.
          callback.OnSuccess(responseData);
          m_retryDelay = 0;
          m_retryCount = 0;
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
          AlmadaLogger.getInstance().log("[ALMADA] Init request failed: " + errorMessage);
          // Example: the first 400 sets the count to 1 and resends. The fifth 400 sets it to 5 and
          // resends. The sixth 400 fails the check because 5 is not less than 5, so the count goes
          // back to 0 and OnFailure is called. Any status other than 400 fails at once.
          if (statusCode == 400 && m_retryCount < MAX_RETRIES) {
            m_retryCount++;
            // The A/B test ids are cleared before the resend, so the new request is built after
            // they have been reset.
            UtilityClass.getInstance().setAbTestGroupId(null);
            UtilityClass.getInstance().setAbTestId(null);
            SendAppInitRequest(appId, callback);
          } else {
            m_retryCount = 0;
            callback.OnFailure(errorMessage);
          }
          // Any response that is not a timeout also resets the timeout delay.
          m_retryDelay = 0;
        }
        @Override
        public void OnTimeout() {
          // The delay grows by 10 seconds per timeout up to 60, and the number of retries is not
          // limited. m_retryCount is left as it is, so timeouts do not use up the 400 retries.
          m_retryDelay = Math.min(m_retryDelay + 10, 60); // Increase delay by 10 seconds, cap at 60
          AlmadaLogger.getInstance().log("[ALMADA] Init request failed, retrying in " + m_retryDelay + " seconds");
          // Posting to the main looper makes the retry start its new task from the main thread,
          // using the same appId and callback.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              SendAppInitRequest(appId, callback);
            }
          }, m_retryDelay * 1000); // Convert seconds to milliseconds
        }
      });

      return null;
    }
  }

  // General function to send the App Init Request
  public static void SendAppInitRequest(String appId, IAppInitRequestCallback callback) {
    // Execute the background task
    new AppInitRequestTask(appId, callback).execute();
  }
}
