/*
 * A front answers the first six init requests with 400: the first attempt and its five retries,
 * ending in the failed-initialisation event. A hang is then queued, so the front sleeps past the
 * plug-in's read time-out before answering. The plug-in retries, the next request passes to the
 * back end, and initialising succeeds with eight requests in all.
 */
package com.cybetix.almadaplugin.rules;

import static org.junit.Assert.assertEquals;

import com.cybetix.almadaplugin.testing.BridgeTest;
import com.cybetix.almadaplugin.testing.Unity;

import org.junit.Test;

import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class InitRetriesTest extends BridgeTest
{
    /**
     * A sentinel that no HTTP status takes, queued to make the front hang instead of answering.
     */
    private static final int HANG = -1;

    @Test
    public void retriesA400FiveTimesAndATimeOutUntilAnswered() throws Exception
    {
        start();
        // The init request's answers, in turn; once they run out, the back end answers.
        Deque<Integer> answers = new ConcurrentLinkedDeque<>(Collections.nCopies(6, 400));
        AtomicInteger initRequests = new AtomicInteger();
        Fixtures.front(path -> {
            if (!path.endsWith("/init"))
                return 0;
            initRequests.incrementAndGet();
            Integer answer = answers.poll();
            if (answer != null && answer == HANG)
            {
                Thread.sleep(16_000); // past the plug-in's 15 s read time-out
                return 504;
            }
            // An empty deque polls null, which passes the request on to the back end.
            return answer == null ? 0 : answer;
        });

        Unity.mark();
        bridge.InitialiseSDK(activity, APP_ID, false);
        Unity.await("SendOnSdkInitialisationFailedEvent", SECONDS);
        assertEquals(6, initRequests.get());

        answers.add(HANG);
        initialise();
        // Six earlier requests, plus the hung one and the retry that the back end answers.
        assertEquals(8, initRequests.get());
    }
}
