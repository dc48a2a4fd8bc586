/*
 * Keeps at most one pending Runnable on a main-looper Handler, and starting again cancels the
 * pending one first.
 */
package com.cybetix.almadaplugin.Utility;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer in seconds on the main looper. onSuccess fires once, unless onStopRequest comes
 * first; stopping again, or after it fired, does nothing.
 */
public class TimeBasedProcessHandler
{
    public interface ITimeOutComplete
    {
        void onSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void onStartTask(float timeoutInSeconds, ITimeOutComplete timeOutComplete)
    {
        onStopRequest();
        task = () -> {
            // Cleared before the callback, so a stop made during or after it has nothing to
            // remove.
            task = null;
            timeOutComplete.onSuccess();
        };
        // Seconds become milliseconds with truncation: 2.5 gives 2500 and 0.0009 gives 0.
        handler.postDelayed(task, (long) (timeoutInSeconds * 1000));
    }

    public void onStopRequest()
    {
        if (task != null)
            handler.removeCallbacks(task);
        task = null;
    }
}
