// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.ads.mediation.admob;

/**
 * The AdMob mediation adapter. Callers only use its class literal, as the key of the extras bundle
 * they add to an AdRequest.
 */
public final class AdMobAdapter
{
    private AdMobAdapter()
    {
    }
}
