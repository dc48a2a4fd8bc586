/*
 * Posts a waterfall report body as a POST to the environment's "ads/waterfall-report/" URL on an
 * AsyncTask background thread and passes the result to the caller's callbacks. A success or
 * failure resets the retry delay. A timeout instead schedules a fresh send of the same body on the
 * main looper, after a delay that grows with each timeout in a row. The delay is one static value
 * shared by every report in flight.
 */
package com.cybetix.almadaplugin.WaterfallReport;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

public class AlmadaAdsWatefallReportRequest {
    /**
     * Seconds to wait before the next retry after a timeout. It is shared across all tasks, so
     * timeouts from different reports raise the same value.
     */
    private static int retryDelay = 0;

    public static void sendWaterfallReport(Map<String, Object> body, IAlmadaWaterfallReportResponseCallbacks callbacks)
    {
        AlmadaAdsWaterfallReportRequestTask task = new AlmadaAdsWaterfallReportRequestTask(body, callbacks);
        // The string argument is not read by doInBackground. Each call builds a new task, because
        // an AsyncTask instance can be executed only once.
        task.execute("");
    }

    public interface IAlmadaWaterfallReportResponseCallbacks
    {
        public void OnSuccess();

        public void OnFailure(String message, int errorCode);
    }

    public static class AlmadaAdsWaterfallReportRequestTask extends AsyncTask<String, Void, Void>{
        private Map<String, Object> body;

        private IAlmadaWaterfallReportResponseCallbacks m_callbacks;

        public AlmadaAdsWaterfallReportRequestTask(Map<String, Object> body, IAlmadaWaterfallReportResponseCallbacks callbacks) {
            this.body = body;
            m_callbacks = callbacks;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = UtilityClass.getInstance().getUrlBasedOnEnvironment("ads/waterfall-report/");

            Map<String, String> headers = UtilityClass.getInstance().getCommonHeadersForHTTPRequests();

            // Test headers are added only when unit test mode is on and a non-empty test code is
            // configured. Otherwise the request goes out with just the common headers.
            if (UtilityClass.getInstance().isUnitTestModeActive() )
            {
                if(UtilityClass.getInstance().getWaterfallReportRequestHeader() != null && !UtilityClass.getInstance().getWaterfallReportRequestHeader().isEmpty())
                {
                    headers.put("x-test-fake", "true");
                    headers.put("x-test-code", UtilityClass.getInstance().getWaterfallReportRequestHeader());
                }
            }

            HTTPRequestsManager.sendHTTPRequest(url, "POST", headers, body, new HTTPRequestsManager.IRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    m_callbacks.OnSuccess();
                    // Resetting here means the next timeout sequence starts again at 10 seconds.
                    resetRetryDelay();
                }

                @Override
                public void onFailure(int responseCode, String response) {
                    m_callbacks.OnFailure(response, responseCode);
                    resetRetryDelay();
                }

                @Override
                public void OnTimeout() {
                    // Worked example: consecutive timeouts give waits of 10, 20, 30, 40, 50 and
                    // then 60 seconds, and it stays at 60 after that.
                    retryDelay += 10;

                    if(retryDelay >= 60)
                        retryDelay = 60;

                    AlmadaLogger.getInstance().log("[ALMADA] WF report request timed out, retrying in " + retryDelay + " seconds");


                    // The retry is posted to the main looper because sendWaterfallReport starts a
                    // new AsyncTask, and Android requires AsyncTask.execute to be called on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendWaterfallReport(body, m_callbacks);
                        }
                    }, retryDelay * 1000);
                }

                public void  resetRetryDelay()
                {
                    retryDelay = 0;
                }
            });

            return null;
        }
    }


}
