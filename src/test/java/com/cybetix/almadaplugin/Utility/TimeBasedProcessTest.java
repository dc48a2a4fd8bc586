/*
 * Tests UtilityClass's named one-shot timers on Robolectric's main looper, advancing fake time
 * with idleFor so timers fire only when a test allows. Each case records firings, in order, in the
 * fired list.
 */
package com.cybetix.almadaplugin.Utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeBasedProcessTest
{
    private final List<String> fired = new ArrayList<>();
    private final UtilityClass utility = UtilityClass.getInstance();

    private void idleFor(int seconds)
    {
        // Runs every main-looper task that falls due within the given seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firesOnceAfterItsTimeUnlessStopped()
    {
        utility.startTimeBasedProcess("load", 2f, () -> fired.add("load"));
        utility.startTimeBasedProcess("stopped", 2f, () -> fired.add("stopped"));
        idleFor(1);
        // At 1 s neither 2-second timer is due yet.
        assertEquals(List.of(), fired);

        utility.stopTimeBasedProcess("stopped");
        // Idling to 6 s fires load at 2 s; stopped was cancelled and never fires.
        idleFor(5);
        assertEquals(List.of("load"), fired);

        // Stopping a timer that has already fired changes nothing.
        utility.stopTimeBasedProcess("load");
        idleFor(5);
        assertEquals(List.of("load"), fired);
    }

    @Test
    public void aNewStartReplacesTheRunningProcessOfTheSameId()
    {
        utility.startTimeBasedProcess("refresh", 5f, () -> fired.add("first"));
        idleFor(3);
        // Restarted at 3 s: the first timer, due at 5 s, is dropped, and the second is due at 8 s.
        utility.startTimeBasedProcess("refresh", 5f, () -> fired.add("second"));
        idleFor(3);
        // At 6 s the first timer would already have fired.
        assertEquals(List.of(), fired);
        idleFor(3);
        assertEquals(List.of("second"), fired);
    }

    @Test
    public void aTimeoutOfZeroFiresAtOnce()
    {
        utility.startTimeBasedProcess("now", 0f, () -> fired.add("now"));
        // There is no idle before this check, so a zero timeout has to fire inside the start call
        // itself.
        assertEquals(List.of("now"), fired);
    }
}
