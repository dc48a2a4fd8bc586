// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/** Names the mediation layer that makes the requests. */
public final class MediationInfo {

    private final String name;

    public MediationInfo(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
