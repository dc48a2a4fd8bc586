/*
 * Sends an ad delivery report as a POST to the environment's "ads/delivery-report/" URL from an
 * AsyncTask and passes the outcome to the caller's callbacks. SendDeliveryReport starts a task,
 * which builds the URL and headers and hands the body to HTTPRequestsManager. A timeout does not
 * reach the callbacks. Instead it schedules SendDeliveryReport again on the main thread, after a
 * delay kept in a static field, so one report may be sent several times.
 */
package com.cybetix.almadaplugin.DeliveryReport;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.Map;

public class AlmadaAdsDeliveryReportRequest
{
  /**
   * Only an attempt that ends in success or failure reaches these. Timed-out attempts are retried
   * without calling either one.
   */
  public interface IAlmadaDeliveryReportResponseCallbacks
  {
    void OnSuccess();
    void OnFailure(String errorMessage, int statusCode);
  }

  /**
   * Shared by every report in flight, so one report's timeouts lengthen the wait for the others
   * until a report succeeds.
   */
  private static int retryDelay = 0;
  public static class AlmadaDeliveryReportResponseCallbacksTask extends AsyncTask<Void, Void, Void>
  {
    private Map<String,Object> body;
    private IAlmadaDeliveryReportResponseCallbacks callbacks;

    public AlmadaDeliveryReportResponseCallbacksTask(Map<String,Object> body, IAlmadaDeliveryReportResponseCallbacks callbacks)
    {
      this.body = body;
      this.callbacks = callbacks;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
      String url = UtilityClass.getInstance().getUrlBasedOnEnvironment("ads/delivery-report/");

      Map<String, String> headers = UtilityClass.getInstance().getCommonHeadersForHTTPRequests();

      // Check if test mode is active and add test headers
      if (UtilityClass.getInstance().isUnitTestModeActive())
      {
        String deliveryReportRequestHeader = UtilityClass.getInstance().getDeliveryReportRequestHeader();
        if(deliveryReportRequestHeader != null && !deliveryReportRequestHeader.isEmpty())
        {
          headers.put("x-test-fake", "true");
          headers.put("x-test-code", UtilityClass.getInstance().getDeliveryReportRequestHeader());
        }
      }

      HTTPRequestsManager.sendHTTPRequest(url, "POST", headers, body, new HTTPRequestsManager.IRequestCallback() {
        @Override
        public void onSuccess(String responseContent) {
          // Because the delay is shared, this reset makes the next timeout of any report start
          // again at 10 seconds.
          retryDelay = 0;
          callbacks.OnSuccess();
        }

        @Override
        public void onFailure(int statusCode, String errorMessage) {
          // A failure is passed on with no retry and leaves the shared delay as it is.
          callbacks.OnFailure(errorMessage, statusCode);
        }
        @Override
        public void OnTimeout() {
          // Successive timeouts give delays of 10, 20, 30, 40, 50, 60, 60 and so on seconds. Only
          // the delay is capped, not the number of retries.
          retryDelay = Math.min(retryDelay + 10, 60); // Increase delay by 10 seconds, cap at 60
          AlmadaLogger.getInstance().log("[ALMADA] Delivery report request timed out, retrying in " + retryDelay + " seconds");
          // The retry is posted to the main looper, so a new AsyncTask is started from the main
          // thread. It reuses the same body and callbacks.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              SendDeliveryReport(body, callbacks);
            }
          }, retryDelay * 1000); // Convert seconds to milliseconds
        }
      });
      return null;
    }
  }
  public static void SendDeliveryReport(Map<String,Object> body, IAlmadaDeliveryReportResponseCallbacks callbacks)
  {
    // Each call builds a new task, because an AsyncTask instance can be executed only once.
    new AlmadaDeliveryReportResponseCallbacksTask(body, callbacks).execute();
  }
}
