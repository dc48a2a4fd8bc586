/*
 * Checks two init rules. Networks start initialising in ad_networks_priority order, and the rest
 * follow in their ad_networks order. When one network never reports, the completion event comes
 * ad_networks_init_timeout seconds later. The test edits the app's init data and times the gap
 * between the "Initialised: true" log and the completion event on the uptime clock. It then reads
 * the initialising log lines since the mark.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NetworkInitOrderAndTimeoutTest extends BridgeTest
{
    private static final String INITIALISING = "[ALMADA] Initialising ad Network: ";

    @Test
    public void initialisesByPriorityAndCompletesAfterTheTimeOutWhenANetworkNeverReports() throws Exception
    {
        JsonObject data = data();
        JsonObject app = app(data);
        List<String> expected = new ArrayList<>(List.of("vungle", "facebook", "applovin"));
        JsonArray priority = new JsonArray();
        expected.forEach(priority::add);
        app.add("ad_networks_priority", priority);
        // Networks missing from the priority list are expected after it, in data order. The
        // unknown network is added only after this loop, so the final assert also demands that it
        // is never logged as initialising.
        for (JsonElement network : app.getAsJsonArray("ad_networks"))
            if (!expected.contains(network.getAsJsonObject().get("ad_network_id").getAsString()))
                expected.add(network.getAsJsonObject().get("ad_network_id").getAsString());
        // A network this plug-in has no adapter for never reports ready.
        JsonObject unknown = app.getAsJsonArray("ad_networks").get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("ad_network_id", "no_such_network");
        app.getAsJsonArray("ad_networks").add(unknown);
        app.addProperty("ad_networks_init_timeout", 5);
        start(data);

        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        Unity.awaitLog("Initialised: true", SECONDS);
        // Under Robolectric the uptime clock advances as the looper is idled, so this gap is
        // looper time. A 5 s time-out gives 5000 ms; the window allows 100 ms early and 200 ms
        // late, which covers Unity.idle's 100 ms steps.
        long firstReady = SystemClock.uptimeMillis();
        Unity.await("SendOnSdkInitializationCompletedEvent", SECONDS);
        long waited = SystemClock.uptimeMillis() - firstReady;
        assertTrue("waited " + waited + " ms", waited >= 4_900 && waited <= 5_200);

        List<String> initialised = Unity.sinceMark().stream()
                .filter(m -> m.contains(INITIALISING))
                .map(m -> m.substring(m.indexOf(INITIALISING) + INITIALISING.length()))
                .collect(Collectors.toList());
        assertEquals(expected, initialised);
        // No "All Networks Ready" log shows that completion came from the time-out, not from every
        // network reporting.
        assertFalse(Unity.sinceMark().stream().anyMatch(m -> m.contains("All Networks Ready")));
    }
}
