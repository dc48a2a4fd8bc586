// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.currentActivity
import com.valtator.internal.postMain
import com.valtator.render.internal.trackEvent

/** Renders full-screen the ads that no network renderer takes, as a plain view over the activity. */
class BlockingAdRenderer : Renderer.Blocking {

    override fun render(ad: NimbusAd, context: Context): AdController =
        BlockingAdController(ad, context).also { it.load() }

    companion object {
        internal val DEFAULT = BlockingAdRenderer()

        /** Seconds before the close button shows. The plain ad closes by itself, so it is only kept. */
        internal var closeButtonDelay: Int = 0

        @JvmStatic
        fun setCloseButtonDelay(seconds: Int) {
            closeButtonDelay = seconds
        }
    }
}

/**
 * A plain full-screen ad. start() puts it over the activity and reports IMPRESSION, COMPLETED for
 * a rewarded ad, then closes it (DESTROYED).
 */
class BlockingAdController(val ad: NimbusAd, private val context: Context) : AdController() {

    private var adView: NimbusAdView? = null

    override fun getView() = adView

    internal fun load() {
        postMain { dispatchAdEvent(AdEvent.LOADED) }
    }

    override fun start() {
        if (state == AdState.DESTROYED || adView != null) return
        val activity = context as? Activity ?: currentActivity()
        if (activity == null) {
            dispatchError(NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, "No activity to show the ad in"))
            destroy()
            return
        }
        val view = NimbusAdView(activity)
        view.addView(StaticAdRenderer.plainCreative(view, ad), ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        activity.addContentView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        adView = view
        postMain {
            ad.trackEvent(AdEvent.IMPRESSION)
            dispatchAdEvent(AdEvent.IMPRESSION)
        }
        if (ad.renderInfo()["is_rewarded"].toBoolean()) {
            postMain { dispatchAdEvent(AdEvent.COMPLETED) }
        }
        // The ad is taken down as soon as it is shown, because all these posted tasks run one
        // after another on the main thread. In the real SDK a blocking ad stays on screen until
        // the user closes it.
        postMain { destroy() }
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        adView?.destroy()
    }
}
