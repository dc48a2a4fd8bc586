// Stand-in for Amazon Publisher Services (an ad service, not available here).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
