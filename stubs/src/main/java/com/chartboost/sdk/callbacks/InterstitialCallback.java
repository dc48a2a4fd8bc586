// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback
{
}
