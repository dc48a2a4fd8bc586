/*
 * Callback contract reporting whether a named ad network initialised, with error text on failure.
 */
package com.cybetix.almadaplugin.Callbacks;

public interface IAdNetworkInitialisationCallbacks {
    void adNetworkInitialised(String adNetworkName);
    void adNetworkFailedToInitialise(String adNetworkName, String errorMessage);
}
