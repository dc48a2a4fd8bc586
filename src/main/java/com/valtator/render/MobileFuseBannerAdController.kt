/*
 * Adapts a MobileFuse banner to the shared MobileFuse controller base by supplying its view, its
 * mute target and its teardown.
 */
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.internal.mute.MutableAd

class MobileFuseBannerAdController(
    nimbusAd: NimbusAd,
    val container: ViewGroup,
    val banner: MobileFuseBannerAd,
) : BaseMobileFuseAdController(nimbusAd, null), MobileFuseBannerAd.Listener {
    override val mutableAd: MutableAd
        get() = banner as MutableAd

    override fun getView(): View = if (container is NimbusAdView) container else banner as View

    override fun destroy() {
        if (state != AdState.DESTROYED) {
            // Failures from either destroy call are swallowed and DESTROYED is still dispatched,
            // but a throw from banner.destroy skips the container's destroy.
            runCatching {
                banner.destroy()
                (container as? NimbusAdView)?.destroy()
            }
            dispatchAdEvent(AdEvent.DESTROYED)
        }
    }

    override fun onAdExpanded() {}

    override fun onAdCollapsed() {}
}
