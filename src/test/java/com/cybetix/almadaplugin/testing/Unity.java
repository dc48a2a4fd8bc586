/*
 * Records what the plug-in sends to Unity by replacing System.out with a Recorder. The Recorder
 * keeps the rest of each "UnitySendMessage" line in a shared list. Tests can then wait on these
 * messages while running the main looper. A mark index into that list bounds sinceMark and every
 * wait, so callers mark before the call whose messages they expect. The list and the mark are only
 * touched under the list's lock.
 */
package com.cybetix.almadaplugin.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Unity's side for the example and the tests: records the UnitySendMessage lines that the
 * UnityPlayer stand-in prints, and waits for them while idling the main looper.
 */
public class Unity
{
    private static final List<String> messages = new ArrayList<>();
    private static int mark;

    /** Tees standard output so that the UnitySendMessage lines are recorded as well as printed. */
    public static synchronized void listen()
    {
        if (System.out instanceof Recorder)
            return;
        System.setOut(new Recorder(System.out));
    }

    /** Later waits only look at messages sent from now on. */
    public static void mark()
    {
        synchronized (messages)
        {
            mark = messages.size();
        }
    }

    /** "<object> <method> <payload>" of every message since the mark. */
    public static List<String> sinceMark()
    {
        synchronized (messages)
        {
            // Returns a copy, so callers can iterate while the plug-in's threads keep adding
            // messages.
            return new ArrayList<>(messages.subList(mark, messages.size()));
        }
    }

    /** Idles the main looper until a message with this method has come since the mark; returns its payload. */
    public static String await(String method, int seconds)
    {
        return awaitAny(seconds, method)[1];
    }

    /** Idles the main looper until a message with one of these methods has come since the mark; returns its method and payload. */
    public static String[] awaitAny(int seconds, String... methods)
    {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline)
        {
            for (String message : sinceMark())
            {
                // A limit of 3 keeps spaces inside the payload intact; parts[1] is the method, and
                // a message with no payload yields "".
                String[] parts = message.split(" ", 3);
                if (List.of(methods).contains(parts[1]))
                    return new String[] {parts[1], parts.length > 2 ? parts[2] : ""};
            }
            idle(100);
        }
        fail("None of " + List.of(methods) + " within " + seconds + " s; since the mark: " + sinceMark());
        // fail throws, so this return is never reached, but Java requires it.
        return null;
    }

    /** Idles the main looper until the plug-in has sent a log line holding this text since the mark. */
    public static void awaitLog(String text, int seconds)
    {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline)
        {
            for (String message : sinceMark())
                if (message.startsWith("AlmadaEvents SendNativeLogReceivedEvent ") && message.contains(text))
                    return;
            idle(100);
        }
        fail("No log with \"" + text + "\" within " + seconds + " s");
    }

    /** As a game does: loads, and after a failure (the ads request still on its way) tries again a second later. */
    public static String load(Runnable load, String ready, String failed, int seconds)
    {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline)
        {
            mark();
            load.run();
            // Each try may wait the full seconds, so the outer deadline is only checked between
            // tries.
            String[] answer = awaitAny(seconds, ready, failed);
            if (answer[0].equals(ready))
                return answer[1];
            idle(1000);
        }
        fail("No " + ready + " within " + seconds + " s");
        return null;
    }

    /** Runs the main looper's tasks due within the next millis of its clock, then lets other threads work. */
    public static void idle(int millis)
    {
        // idleFor runs the due tasks and advances the looper's clock; the sleep afterwards gives
        // the server and plug-in threads real time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try
        {
            Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static class Recorder extends PrintStream
    {
        Recorder(OutputStream out)
        {
            // Autoflush makes each println reach the console at once.
            super(out, true);
        }

        @Override
        public void println(String line)
        {
            super.println(line);
            if (line != null && line.startsWith("UnitySendMessage "))
                synchronized (messages)
                {
                    // Strips the prefix, leaving "<object> <method> <payload>" for awaitAny to
                    // split.
                    messages.add(line.substring("UnitySendMessage ".length()));
                }
        }
    }
}
