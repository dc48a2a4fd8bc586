// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

public final class ShowError
{
    public enum Code
    {
        NO_CACHED_AD
    }

    private final Code code;

    public ShowError(Code code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "ShowError(" + code + ")";
    }
}
