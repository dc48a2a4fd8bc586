/*
 * A front before the back end fails every ads request with 400. The test checks that the plug-in
 * sends exactly three: the first request and two retries.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class AdsRequestRetriesTest extends BridgeTest
{
    @Test
    public void givesUpAfterThreeErrorAnswers() throws Exception
    {
        start();
        AtomicInteger adsRequests = new AtomicInteger();
        Fixtures.front(path -> {
            // Every other path returns 0 and passes on to the back end, so initialising itself
            // succeeds.
            if (!path.endsWith("/ads/"))
                return 0;
            adsRequests.incrementAndGet();
            return 400;
        });

        // Init asks for the banner unit; its 400s are retried after 10 and 20 s, then no more.
        initialise();
        long deadline = System.currentTimeMillis() + SECONDS * 1000L;
        // Waits up to SECONDS for the third request, then idles a hundred more rounds of 1000,
        // well past the retry delays, so a fourth request would have been counted.
        while (adsRequests.get() < 3 && System.currentTimeMillis() < deadline)
            Unity.idle(100);
        for (int i = 0; i < 100; i++)
            Unity.idle(1000);
        assertEquals(3, adsRequests.get());
    }
}
