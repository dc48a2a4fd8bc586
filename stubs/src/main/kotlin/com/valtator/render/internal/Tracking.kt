// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render.internal

import android.util.Log
import com.valtator.NimbusAd
import com.valtator.internal.log
import com.valtator.render.AdEvent

/** Reports an ad event to Nimbus (the stand-in writes it to the log). */
fun NimbusAd.trackEvent(event: AdEvent) {
    log(Log.INFO, "Tracked $event for the ${network()} ad ${placementId()}")
}
