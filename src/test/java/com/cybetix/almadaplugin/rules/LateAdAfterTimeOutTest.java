/*
 * Checks that when a bid line's load times out at once and its ad arrives just afterwards, that ad
 * is taken without the sequence moving past the item still in flight. The data is trimmed to three
 * bid lines. After init and one ads request through BridgeTest's helpers, the test loads and waits
 * for all stages to complete. It then compares the order of two log lines sent since the mark.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertTrue;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class LateAdAfterTimeOutTest extends BridgeTest
{
    @Test
    public void takesTheLateAdWithoutLoadingPastTheItemInFlight() throws Exception
    {
        JsonObject data = data();
        // Meta's load times out at once and its ad comes just after, while Moloco's is in flight.
        Fixtures.keep(data, "interstitial-unit", "facebook:bid", "moloco:bid", "mintegral:bid").get("facebook:bid").addProperty("timeout", -1);
        start(data);
        initialise();
        doAdsRequest("interstitial", 0);

        Unity.mark();
        bridge.LoadInterstitial();
        Unity.awaitLog("All Stages Completed for: InterstitialLoadingSequenceManager", SECONDS);
        List<String> logs = Unity.sinceMark();
        int molocoLoaded = indexOf(logs, "--- Ad Loaded --- BiddingSequence - moloco");
        int mintegralLoading = indexOf(logs, "Loading mintegral");
        // A missing third-line log gives -1, which also fails this check, so the third line must
        // start loading, and only after the second has loaded.
        assertTrue(molocoLoaded >= 0 && mintegralLoading > molocoLoaded);
    }

    /**
     * Gives the first index whose line contains the text, or -1; contains is used because each
     * recorded line also carries its object and method before the payload.
     */
    private static int indexOf(List<String> logs, String text)
    {
        for (int i = 0; i < logs.size(); i++)
            if (logs.get(i).contains(text))
                return i;
        return -1;
    }
}
