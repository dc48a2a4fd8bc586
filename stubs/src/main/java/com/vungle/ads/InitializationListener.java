// Stand-in for the Vungle SDK (an ad service, not available here).
package com.vungle.ads;

/** Told once when VungleAds.init finishes. */
public interface InitializationListener {

    void onSuccess();

    void onError(VungleError error);
}
