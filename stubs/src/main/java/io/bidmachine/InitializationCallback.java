// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

/** Told once when BidMachine.initialize finishes. */
public interface InitializationCallback {

    void onInitialized();
}
