// Stand-in for the Chartboost SDK (an ad service, not available here).
package com.chartboost.sdk.privacy.model;

public final class GDPR
{
    public enum GDPR_CONSENT
    {
        NON_BEHAVIORAL("0"),
        BEHAVIORAL("1");

        private final String value;

        GDPR_CONSENT(String value)
        {
            this.value = value;
        }
    }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent)
    {
        this.consent = consent;
    }

    /** "1" for behavioral, "0" for non-behavioral. */
    public String getConsent()
    {
        return consent == null ? "" : consent.value;
    }
}
