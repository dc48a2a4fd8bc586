/*
 * Keeps the user's consent flag and the IAB TCF consent string read from the app's default shared
 * preferences; the flag only counts as ready after setConsent has been called.
 */
package com.cybetix.almadaplugin.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public class ConsentManager {
    private final String TC_STRING_KEY = "IABTCF_TCString";
    protected boolean consented = false;
    protected String consentString = null;
    private boolean consentReady = false;
    private final Context context;

    public ConsentManager (Context context) {
        this.context = context;
    }

    public void setConsent(boolean consented)
    {
        this.consented = consented;
        // Reads the string while setting the flag, so a value already held is kept and a missing
        // one is fetched now.
        this.consentString = getConsentString();
        consentReady = true;
        AlmadaLogger.getInstance().log("[ALMADA] Consent Set to:  " + consented + " CTstring: " + consentString);
    }

    public String getConsentString()
    {
        // If the consent string has been set we just return it
        // rather than reading the shared preferences again
        if (consentString != null)
        {
            return consentString;
        }
        SharedPreferences preferance = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key leaves consentString null, so the next call reads the preferences again.
        consentString = preferance.getString(TC_STRING_KEY, null);
        return consentString;
    }

    public boolean isConsentReady()
    {
        return consentReady;
    }

    public boolean getConsent()
    {
        return consented;
    }
}
