// Stand-in for the Nimbus SDK's MobileFuse extension (an ad service, not available here).
package com.valtator.render

import android.app.Activity
import com.mobilefuse.sdk.internal.mute.MutableAd
import com.valtator.NimbusAd

/**
 * The base of the MobileFuse controllers. [activity] is the one a full-screen ad is shown in;
 * banners pass null.
 */
abstract class BaseMobileFuseAdController(val nimbusAd: NimbusAd, val activity: Activity?) : AdController() {

    /** The MobileFuse ad whose sound this controller governs. */
    abstract val mutableAd: MutableAd
}
