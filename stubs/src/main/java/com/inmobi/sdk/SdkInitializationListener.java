// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.sdk;

/** Told once when InMobiSdk.init finishes; a null error means success. */
public interface SdkInitializationListener {

    void onInitializationComplete(Error error);
}
