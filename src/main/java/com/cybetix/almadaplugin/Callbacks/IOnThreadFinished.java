/*
 * Callback receiving the name of a thread once that thread completes.
 */
package com.cybetix.almadaplugin.Callbacks;

public interface IOnThreadFinished {
    void onThreadComplete(String threadName);
}
