// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import android.content.Context
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.rememberActivity
import java.util.concurrent.ConcurrentHashMap

/** Renders an ad into a container; registered per network in INLINE. */
interface Renderer {

    fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Listener, T : NimbusError.Listener

    interface Listener {
        fun onAdRendered(controller: AdController)
    }

    /** Renders a full-screen ad; registered per network in BLOCKING. */
    interface Blocking {
        fun render(ad: NimbusAd, context: Context): AdController?
    }

    companion object {
        val INLINE: MutableMap<String, Renderer> = ConcurrentHashMap()

        val BLOCKING: MutableMap<String, Blocking> = ConcurrentHashMap()

        /**
         * Hands the ad to its network's blocking renderer (the plain one for Nimbus' own ads) and
         * returns the controller at once; start() shows it.
         */
        @JvmStatic
        fun loadBlockingAd(context: Context, ad: NimbusAd): AdController? {
            rememberActivity(context)
            val renderer = BLOCKING[ad.network()] ?: BlockingAdRenderer.DEFAULT
            return renderer.render(ad, context)
        }
    }
}

internal fun renderError(placementId: String?, cause: Throwable): NimbusError =
    NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "Error rendering ad for placement $placementId: ${cause.message}", cause)
