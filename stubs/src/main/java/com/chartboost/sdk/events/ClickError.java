// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

/** The error of a click; nothing is clicked here, so none is ever made. */
public final class ClickError
{
    private ClickError()
    {
    }
}
