/*
 * Checks that the A/B test ids stored in AlmadaPrefs go out in the init request's user object. It
 * also checks that the ids the init response returns replace them, both in the bridge getters and
 * in the stored preferences.
 */
package com.cybetix.almadaplugin.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybetix.almadaplugin.testing.BridgeTest;

import org.junit.Test;

public class AbTestIdsTest extends BridgeTest
{
    @Test
    public void sendsTheStoredIdsAndKeepsTheOnesTheInitResponseGave() throws Exception
    {
        start();
        // What the previous start stored.
        SharedPreferences prefs = activity.getSharedPreferences("AlmadaPrefs", Context.MODE_PRIVATE);
        // Written with commit between start and initialise, so the values are stored before the
        // init request is built.
        prefs.edit().putString("ab_test_group_app_id", "group-0").putString("ab_test_id", "test-0").commit();
        initialise();

        assertEquals("group-0", at(json(received("/init").get(0).body), "user", "ab_test_group_app_id").getAsString());
        assertEquals("test-0", at(json(received("/init").get(0).body), "user", "ab_test_id").getAsString());
        // These values come from the back end's init response, not from the preferences.
        assertEquals("ab-group-1", bridge.GetAbTestGroupId());
        assertEquals("ab-test-1", bridge.GetAbTestId());
        assertEquals("ab-group-1", prefs.getString("ab_test_group_app_id", null));
        assertEquals("ab-test-1", prefs.getString("ab_test_id", null));
    }
}
