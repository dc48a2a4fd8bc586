// Stand-in for the Moloco SDK (an ad service, not available here).
package com.moloco.sdk.publisher;

public enum Initialization {
    SUCCESS
}
