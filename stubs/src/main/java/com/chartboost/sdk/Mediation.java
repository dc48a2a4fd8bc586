// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk;

/** Describes a mediation layer in front of the SDK; callers pass null when there is none. */
public final class Mediation
{
    private Mediation()
    {
    }
}
