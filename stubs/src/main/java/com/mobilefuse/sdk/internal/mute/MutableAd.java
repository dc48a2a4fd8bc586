// Stand-in for the MobileFuse SDK (an ad service, not available here).
package com.mobilefuse.sdk.internal.mute;

/** An ad whose sound can be muted. */
public interface MutableAd {
}
