/*
 * A Callable that also reports an integer priority.
 */
package com.cybetix.almadaplugin.Interfaces;

import java.util.concurrent.Callable;

public interface PrioritizedCallable<T> extends Callable<T> {
    int getPriority();
}
