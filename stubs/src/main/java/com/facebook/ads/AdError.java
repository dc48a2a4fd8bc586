// Stand-in for Meta Audience Network (an ad service, not available here).
package com.facebook.ads;

public class AdError
{
    static final int NO_FILL_CODE = 1001;
    static final int NOT_LOADED_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    static AdError noFill(String placementId)
    {
        return new AdError(NO_FILL_CODE, "No fill for placement '" + placementId + "'");
    }

    static AdError notLoaded(String placementId)
    {
        return new AdError(NOT_LOADED_CODE, "Ad for placement '" + placementId + "' was not loaded");
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public String toString()
    {
        return errorCode + " - " + errorMessage;
    }
}
