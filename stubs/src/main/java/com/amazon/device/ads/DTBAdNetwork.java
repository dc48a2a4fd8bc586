// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

/** Which mediation layer a bid request comes from. */
public enum DTBAdNetwork {
    CUSTOM_MEDIATION,
    NIMBUS
}
