/*
 * Records winning eCPM values per ad slot as strings, both for the running session and across
 * sessions. The combined lists are persisted as one JSON map in private shared preferences named
 * PlayerPrefs. The constructor loads the stored map once. Each addCurrentSessionECPM call appends
 * to the session map, then to the combined map, and rewrites the whole JSON.
 */
package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricalECPMsManager
{
    private Gson jsonConverter;

    /**
     * Stored values as loaded at start-up; after a successful load it is the same map object as
     * the combined one, so values added later in the session also appear here.
     */
    private Map<String, ArrayList> historicalECMPs;

    // historical ECPMs plus those won during the current session
    private Map<String, ArrayList> currentSessionPlusHistoricalECMPs;

    // these are ecpms won during the current session
    private Map<String, ArrayList> currentSessionECMPs;

    private SharedPreferences userPrefs;
    private final String HISTORICAL_ECPM_STORE_STRING = "historicalECMPs";

    public HistoricalECPMsManager(Activity activity)
    {
        userPrefs = activity.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
        currentSessionPlusHistoricalECMPs = new HashMap<String, ArrayList>();
        jsonConverter = new Gson();
        historicalECMPs = new HashMap<String, ArrayList>();
        gethistoricalecpms();
    }

    private void gethistoricalecpms()
    {
        // Load up historical data store
        String jsonString = userPrefs.getString(HISTORICAL_ECPM_STORE_STRING, null);

        if (jsonString != null && !jsonString.isEmpty())
        {
            // Use a type token to ensure arrays maintain their type during conversion
            Type type = new TypeToken<Map<String, List<String>>>(){}.getType();

            try
            {
                //update local data store
                historicalECMPs = jsonConverter.fromJson(jsonString, type);
                AlmadaLogger.getInstance().log("[ALMADA] historicalECMPs converted " + jsonString);
                // Assigns the same map, not a copy: from here on, appends to the combined map also
                // land in historicalECMPs.
                currentSessionPlusHistoricalECMPs = historicalECMPs;
            }
            catch (JsonSyntaxException jsonException)
            {
                // On bad JSON both maps stay the empty HashMaps made in the constructor, and the
                // next save overwrites the stored string.
                AlmadaLogger.getInstance().log("[ALMADA] JSON syntax error !!!! " + jsonException.getMessage());
                AlmadaLogger.getInstance().logException(jsonException.getMessage(), jsonException.getStackTrace());
            }
        }
        else
        {
            AlmadaLogger.getInstance().log("[ALMADA] No Historical ECPMs to load!");
        }
    }


    private void setHistoricalECPMs(String adSlot, String ecpm)
    {
        if (currentSessionPlusHistoricalECMPs.get(adSlot) == null)
        {
            ArrayList<String> newArray = new ArrayList<>();
            newArray.add(ecpm);
            currentSessionPlusHistoricalECMPs.put(adSlot, newArray);
        }
        else
        {
            currentSessionPlusHistoricalECMPs.get(adSlot).add(ecpm);
        }

        //save out to shared preferences
        String jsonString = jsonConverter.toJson(currentSessionPlusHistoricalECMPs);
        SharedPreferences.Editor edit = userPrefs.edit();
        edit.putString(HISTORICAL_ECPM_STORE_STRING, jsonString);
        edit.apply();
    }

    public void addCurrentSessionECPM(String adSlot, String ecpm)
    {
        // Created lazily, so the session map stays null until the first eCPM arrives.
        if (currentSessionECMPs == null)
        {
            currentSessionECMPs = new HashMap<>();
        }

        if (currentSessionECMPs.get(adSlot) == null)
        {
            ArrayList<String> newArray = new ArrayList<>();
            newArray.add(ecpm);

            currentSessionECMPs.put(adSlot, newArray);
        }
        else
        {
            currentSessionECMPs.get(adSlot).add(ecpm);
        }

        // Persisting follows the session append; repeated values are kept, as each win is appended
        // as a new entry.
        setHistoricalECPMs(adSlot, ecpm);
    }

    public ArrayList getCurrenSessionECPMs(String adSlot)
    {
        // Returns the live list, not a copy, or null when nothing was recorded for the slot this
        // session.
        if (currentSessionECMPs != null && currentSessionECMPs.get(adSlot) != null)
        {
            return currentSessionECMPs.get(adSlot);
        }
        else
        {
            return null;
        }
    }

    public  ArrayList gethistoricalecpms(String adSlot)
    {
        // Null when the slot had no stored values; after a successful load this list also grows
        // with current-session wins.
        if (historicalECMPs != null && historicalECMPs.get(adSlot) != null)
        {
            return historicalECMPs.get(adSlot);
        }
        else
        {
            return null;
        }
    }
}
