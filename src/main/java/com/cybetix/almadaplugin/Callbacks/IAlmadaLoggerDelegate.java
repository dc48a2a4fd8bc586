/*
 * Callback contract receiving logged exception text and plain log messages as strings.
 */
package com.cybetix.almadaplugin.Callbacks;

public interface IAlmadaLoggerDelegate {
    void onExceptionLogged(String exception);
    void onLogReceived(String message);
}
