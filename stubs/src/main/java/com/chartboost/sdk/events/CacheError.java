// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

public final class CacheError
{
    public enum Code
    {
        NO_AD_FOUND
    }

    private final Code code;

    public CacheError(Code code)
    {
        this.code = code;
    }

    public Code getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return "CacheError(" + code + ")";
    }
}
