// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.postMain
import com.valtator.render.internal.trackEvent

/** Renders an ad that no network renderer takes into the container, as a plain view. */
object StaticAdRenderer : Renderer {

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        val view = NimbusAdView(container.context)
        view.addView(plainCreative(view, ad), ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        container.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val controller = StaticAdController(ad, view)
        listener.onAdRendered(controller)
        controller.load()
    }

    /**
     * Only the network and placement are shown, as text. The bid's markup is never rendered,
     * whereas the real static renderer displays the markup in a web view.
     */
    internal fun plainCreative(parent: View, ad: NimbusAd): View =
        TextView(parent.context).apply { text = "${ad.network()} ad - ${ad.placementId()}" }
}

/** A plain inline ad: LOADED once rendered, IMPRESSION once its view is in a layout. */
class StaticAdController(val ad: NimbusAd, val adView: NimbusAdView) : AdController() {

    private var impressed = false

    override fun getView(): View = adView

    internal fun load() {
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = reportImpression()

            override fun onViewDetachedFromWindow(v: View) {}
        })
        postMain {
            dispatchAdEvent(AdEvent.LOADED)
            // The adapter puts the container on screen when it hears onAdRendered.
            if (adView.parent?.parent != null || adView.isAttachedToWindow) reportImpression()
        }
    }

    private fun reportImpression() {
        if (impressed || state == AdState.DESTROYED) return
        impressed = true
        ad.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        adView.destroy()
    }
}
