// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

/** The outcome of an initialisation. */
public final class MolocoInitStatus {

    private final Initialization initialization;
    private final String description;

    MolocoInitStatus(Initialization initialization, String description) {
        this.initialization = initialization;
        this.description = description;
    }

    public Initialization getInitialization() {
        return initialization;
    }

    public String getDescription() {
        return description;
    }
}
