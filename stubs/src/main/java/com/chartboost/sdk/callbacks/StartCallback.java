// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback
{
    /** A null error means the SDK started. */
    void onStartCompleted(StartError startError);
}
