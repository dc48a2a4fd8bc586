/*
 * Acts as the BannerAdListener for an MBBannerView and turns its callbacks into controller events.
 * A successful load dispatches LOADED. Logged impressions and clicks are tracked on the ad and
 * then dispatched. A failed load dispatches a CONTROLLER_ERROR and destroys the controller.
 * Viewability changes resume or pause the banner view, while the full-screen, leave-app and
 * close-banner callbacks do nothing.
 */
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType.CONTROLLER_ERROR
import com.valtator.render.AdEvent.CLICKED
import com.valtator.render.AdEvent.DESTROYED
import com.valtator.render.AdEvent.IMPRESSION
import com.valtator.render.AdEvent.LOADED
import com.valtator.render.internal.trackEvent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

public class BannerAdController(
    public val ad: NimbusAd,
    public val container: ViewGroup,
    public val bannerView: MBBannerView,
) : AdController(), BannerAdListener {

    override fun onViewableChanged(isViewable: Boolean) {
        // A viewable banner is resumed and a hidden one is paused.
        bannerView.apply { if (isViewable) onResume() else onPause() }
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) = dispatchAdEvent(LOADED)
    override fun onLoadFailed(ids: MBridgeIds?, error: String?) {
        // A null error becomes "unknown error", and destroy runs only after the error has been
        // dispatched.
        dispatchError(NimbusError(CONTROLLER_ERROR, "Error during ad load - ${error ?: "unknown error"} "))
        destroy()
    }

    override fun showFullScreen(ids: MBridgeIds?) {}
    override fun closeFullScreen(ids: MBridgeIds?) {}

    override fun onLeaveApp(ids: MBridgeIds?) {}

    override fun onLogImpression(ids: MBridgeIds?) {
        ad.trackEvent(IMPRESSION)
        dispatchAdEvent(IMPRESSION)
    }

    override fun onCloseBanner(ids: MBridgeIds?) = Unit

    override fun onClick(ids: MBridgeIds?) {
        ad.trackEvent(CLICKED)
        dispatchAdEvent(CLICKED)
    }

    /**
     * A NimbusAdView container is returned itself; otherwise the bare banner view is.
     */
    override fun getView(): View = if (container is NimbusAdView) container else bannerView

    override fun destroy() {
        // Returns early once the state is DESTROYED, so a repeated call sends no second DESTROYED
        // event.
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(DESTROYED)
        bannerView.apply {
            release()
            // The listener is cleared after release, so the view no longer calls back into this
            // controller.
            setBannerAdListener(null)
        }
        (container as? NimbusAdView)?.destroy()
    }
}
