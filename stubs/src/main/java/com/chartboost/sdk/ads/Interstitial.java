// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;

public final class Interstitial implements Ad
{
    private final AdSession session;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation)
    {
        // The mediation argument is ignored here.
        session = new AdSession(this, AdSession.Kind.INTERSTITIAL, location, callback);
    }

    @Override
    public void cache()
    {
        session.cache(false, null);
    }

    @Override
    public void cache(String bidResponse)
    {
        session.cache(true, bidResponse);
    }

    @Override
    public void show()
    {
        session.show();
    }

    @Override
    public String toString()
    {
        return "Interstitial(" + session.location() + ")";
    }
}
