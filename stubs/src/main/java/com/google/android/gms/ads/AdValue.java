// Stand-in for the Google Mobile Ads SDK (an ad service, not available here).
package com.google.android.gms.ads;

/** What one impression paid. */
public final class AdValue
{
    /**
     * Only the micros are held in this stub; the Mobile Ads SDK's value also carries a currency
     * code and a precision type.
     */
    private final long valueMicros;

    public AdValue(long valueMicros)
    {
        this.valueMicros = valueMicros;
    }

    /** The value in millionths of a currency unit. */
    public long getValueMicros()
    {
        return valueMicros;
    }

    @Override
    public String toString()
    {
        return "AdValue(" + valueMicros + " micros)";
    }
}
