// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
    private final String adString;
    private final Map<Class<?>, Bundle> networkExtras;

    protected AdRequest(String adString, Map<Class<?>, Bundle> networkExtras)
    {
        this.adString = adString;
        this.networkExtras = Collections.unmodifiableMap(new HashMap<>(networkExtras));
    }

    /** The extras added for that adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        return networkExtras.get(adapterClass);
    }

    @Override
    public String toString()
    {
        return "AdRequest(adString=" + adString + ", extras=" + networkExtras.keySet() + ")";
    }

    public static class Builder
    {
        private String adString;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
        {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        /** The markup of a bid won elsewhere, to be rendered instead of a fresh auction. */
        public Builder setAdString(String adString)
        {
            this.adString = adString;
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(adString, networkExtras);
        }
    }
}
