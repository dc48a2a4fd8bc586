package com.cybetix.almadaplugin.Callbacks;

/**
 * This interface should be implemented to receive callbacks from the Almada SDK.
 */
public interface IAlmadaInitialisationCallbacks {
    void almadaSDKDidInitialize();
    /**
     * The failure arrives as a java.lang.Error, not an Exception.
     */
    void almadaSDKFailedToInitializeWithError(Error error);
    void onMisconfiguration(final String message);
}
