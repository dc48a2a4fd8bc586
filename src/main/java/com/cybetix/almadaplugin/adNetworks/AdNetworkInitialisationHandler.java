/*
 * Tracks one ad network's initialisation outcome, reports it through optional callbacks, and
 * retries a failed init on a timer. On failure, the first error is reported once. A named
 * time-based process is then scheduled to call the network's init again with the stored app ID and
 * key, so setAppKeyAndAppID must run first. With the counter starting at 1, at most three retries
 * run, after delays of 20, 40 and 60.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.cybetix.almadaplugin.Callbacks.IAdNetworkInitialisationCallbacks;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;

public class AdNetworkInitialisationHandler
{
    protected IAdNetworkInitialisationCallbacks adNetworkInitialisationCallbacks;

    private float retryDelay;
    private final int MAX_RETRY_ATTEMPTS = 3;
    private int currentRetryAttempt = 1;

    private final BaseAdNetwork AD_NETWORK_BASE;

    private String appId;
    private String appKey;
    private String  failedToInitialiseError;

    public AdNetworkInitialisationHandler(BaseAdNetwork baseAdNetwork){
        retryDelay = 20;
        AD_NETWORK_BASE = baseAdNetwork;
    }

    protected void setAppKeyAndAppID(String appId, String appKey)
    {
        this.appId = appId;
        this.appKey = appKey;
    }

    protected void onAdNetworkFailedToInitialise(String error)
    {
        // Reporting happens only once. If callbacks are still null at the first failure, no error
        // is stored, and a later failure can still report.
        if(adNetworkInitialisationCallbacks != null &&  failedToInitialiseError == null)
        {
            failedToInitialiseError = error;
            adNetworkInitialisationCallbacks.adNetworkFailedToInitialise(AD_NETWORK_BASE.adNetworkName, failedToInitialiseError);
        }

        retryAdNetworkInit();
    }

    private void retryAdNetworkInit()
    {
        // Example: failures at attempts 1, 2 and 3 schedule retries. The third retry raises the
        // counter to 4, so a fourth failure schedules nothing.
        if(currentRetryAttempt > MAX_RETRY_ATTEMPTS)
            return;
        UtilityClass.getInstance().startTimeBasedProcess(AD_NETWORK_BASE.adNetworkName + "_init_retry", retryDelay, new TimeBasedProcessHandler.ITimeOutComplete() {
            @Override
            public void onSuccess() {

                // The counter and delay are updated before init runs again, in case init fails
                // synchronously and re-enters this method.
                currentRetryAttempt++;
                retryDelay+=20;
                AD_NETWORK_BASE.init(AD_NETWORK_BASE.unityActivity, appId, appKey);
            }
        });
    }

    protected String getFailedToInitialiseError() { return failedToInitialiseError; }

    protected void sendOnAdNetworkInitialised()
    {
        if(adNetworkInitialisationCallbacks != null)
        {
            adNetworkInitialisationCallbacks.adNetworkInitialised(AD_NETWORK_BASE.adNetworkName);
        }
    }
}
