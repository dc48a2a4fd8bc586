/*
 * Callback fired when a sequence ends with no ad loaded, carrying error text.
 */
package com.cybetix.almadaplugin.Callbacks;

public interface IOnSequenceCompletedCallback {
    void onSequenceCompletedAndNoAdWasLoaded(String error);
}
