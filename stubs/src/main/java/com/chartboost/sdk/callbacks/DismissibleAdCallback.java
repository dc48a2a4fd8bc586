// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

/** Events of a full-screen ad. */
public interface DismissibleAdCallback extends AdCallback
{
    void onAdDismiss(DismissEvent dismissEvent);
}
