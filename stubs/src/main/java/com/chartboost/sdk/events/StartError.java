// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.events;

public final class StartError
{
    public enum Code
    {
        INVALID_CREDENTIALS
    }

    private final Code code;

    public StartError(Code code)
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
        return "StartError(" + code + ")";
    }
}
