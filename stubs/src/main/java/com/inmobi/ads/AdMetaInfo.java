// Stand-in for the InMobi SDK (an ad service, not available here).
package com.inmobi.ads;

/** Details of a served ad; the project only passes it along. */
public final class AdMetaInfo {

    AdMetaInfo() {
    }
}
