/*
 * Fetches an app's ad unit configuration with a GET request built from the app id, runs it from a
 * background AsyncTask and reports the result through the caller's callback interface. A parsed
 * JSON body goes to the success callback. An HTTP failure or a body that does not parse goes to
 * the failure callback. A timeout calls neither callback and schedules a fresh request after a
 * delay, using the static retryDelay that all requests in the process share.
 */
package com.cybetix.almadaplugin.AdUnitsInit;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybetix.almadaplugin.AdUnitsInit.Data.AdUnitsInitData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

/**
 * This class is used to send a request to the server to get the ad unit config of an app
 */
public class AlmadaAdUnitsInitRequest {

    /**
     * Shared by every request in the process: each timeout waits 10 s longer than the one before,
     * up to 60 s, until a request succeeds.
     */
    private static int retryDelay = 0;
    /**
     * A timeout calls neither method and resends with the same callbacks object, so a caller may
     * wait through several retries before hearing anything.
     */
    public interface IAlmadaAdUnitsInitResponseCallbacks{
        void onAdUnitResponseSuccess(AdUnitsInitData adUnitsInitData);
        void onAdUnitResponseFailure(String errorMessage);
    }

    /**
     * Each call builds and starts a new task; the timeout path calls this again rather than
     * reusing the finished task.
     */
    public static void sendAdUnitsInitRequest(final String appId, IAlmadaAdUnitsInitResponseCallbacks iAlmadaAdUnitsInitResponseCallbacks){
        new AlmadaAdUnitsInitRequestTask(iAlmadaAdUnitsInitResponseCallbacks).execute(appId);
    }

    public static class AlmadaAdUnitsInitRequestTask extends AsyncTask<String, Void, Void>{
        private IAlmadaAdUnitsInitResponseCallbacks initAdUnitsCallbacks;

        public AlmadaAdUnitsInitRequestTask(IAlmadaAdUnitsInitResponseCallbacks initAdUnitsCallbacks){
            this.initAdUnitsCallbacks = initAdUnitsCallbacks;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is read; sendAdUnitsInitRequest always passes exactly one.
            final String appId = strings[0];
            // For appId "abc" the relative path is "ads/config/app/abc/ad-units", and UtilityClass
            // turns it into the full URL for the current environment.
            final String url = UtilityClass.getInstance().getUrlBasedOnEnvironment("ads/config/app" + "/" + appId + "/" + "ad-units");

            HTTPRequestsManager.sendHTTPRequest(url, "GET",
                    UtilityClass.getInstance().getCommonHeadersForHTTPRequests(),
                    null,
                    new HTTPRequestsManager.IRequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            AlmadaLogger.getInstance().log("[ALMADA] AdUnitsInit success: " + response);
                            // Resetting here makes the next timeout, for any request, start again
                            // at 10 seconds.
                            retryDelay = 0;
                            AdUnitsInitData adUnitsInitData;
                            try {
                                adUnitsInitData = new Gson().fromJson(response, AdUnitsInitData.class);
                            } catch (JsonSyntaxException e) {
                                // A body that is not the ad units JSON counts as a failure.
                                initAdUnitsCallbacks.onAdUnitResponseFailure(response);
                                return;
                            }
                            initAdUnitsCallbacks.onAdUnitResponseSuccess(adUnitsInitData);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            AlmadaLogger.getInstance().log("[ALMADA] AdUnitsInit failed: " + response);
                            initAdUnitsCallbacks.onAdUnitResponseFailure(response);
                        }

                        @Override
                        public void OnTimeout() {
                            //retry
                            retryDelay = 10 + retryDelay;
                            // Traced over successive timeouts: 10, 20, 30, 40, 50, 60, then 60
                            // each time after, until some request succeeds.
                            retryDelay = Math.min(retryDelay, 60);
                            AlmadaLogger.getInstance().log("[ALMADA] AdUnitsInit request failed, retrying in " + retryDelay + " seconds");
                            // The resend is posted to the main looper because AsyncTask expects
                            // execute to run on the main thread. postDelayed takes milliseconds,
                            // hence the multiplication by 1000.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendAdUnitsInitRequest(appId, initAdUnitsCallbacks);
                                }
                            }, retryDelay * 1000);

                        }
                    });
            // Nothing is passed to onPostExecute; results reach the caller only through the
            // callbacks.
            return null;
        }


    }

}
