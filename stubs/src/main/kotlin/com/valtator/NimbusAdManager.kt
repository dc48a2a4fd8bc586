// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.valtator.internal.Auction
import com.valtator.internal.postMain
import com.valtator.internal.rememberActivity
import com.valtator.render.AdController
import com.valtator.render.Renderer
import com.valtator.render.StaticAdRenderer
import com.valtator.request.NimbusRequest
import com.valtator.request.NimbusResponse
import com.valtator.request.RequestManager

class NimbusAdManager : RequestManager {

    /** Runs the auction for the request and reports its winner, or the error, on the main thread. */
    override fun makeRequest(context: Context, request: NimbusRequest, listener: RequestManager.Listener) {
        rememberActivity(context)
        prepare(request)
        postMain {
            val response = try {
                // This stub picks the winner on the device through Auction, with no network call;
                // the real SDK gets the winner from Nimbus' servers.
                Auction.run(request) { network -> Renderer.BLOCKING.containsKey(network) }
            } catch (e: NimbusError) {
                listener.onError(e)
                return@postMain
            }
            listener.onAdResponse(response)
        }
    }

    /**
     * Runs the auction, reports the response, then renders the winner into the container with the
     * winning network's renderer (or the plain one) and reports the controller.
     */
    fun showAd(request: NimbusRequest, container: ViewGroup, listener: Listener) {
        rememberActivity(container.context)
        prepare(request)
        postMain {
            val response = try {
                Auction.run(request) { network -> Renderer.INLINE.containsKey(network) }
            } catch (e: NimbusError) {
                listener.onError(e)
                return@postMain
            }
            listener.onAdResponse(response)
            val renderer = Renderer.INLINE[response.network()] ?: StaticAdRenderer
            renderer.render(response, container, ViewabilityListener(listener))
        }
    }

    private fun prepare(request: NimbusRequest) {
        request.request.test = if (Nimbus.testMode) 1 else 0
        request.request.consent = consent
    }

    interface Listener : RequestManager.Listener, Renderer.Listener

    /** Passes everything on; once a controller is rendered, tells it when its view is on screen. */
    private class ViewabilityListener(private val listener: Listener) : Listener {
        override fun onAdResponse(nimbusResponse: NimbusResponse) = listener.onAdResponse(nimbusResponse)

        override fun onError(error: NimbusError) = listener.onError(error)

        override fun onAdRendered(controller: AdController) {
            listener.onAdRendered(controller)
            val view = controller.getView() ?: return
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = controller.updateViewable(true)

                override fun onViewDetachedFromWindow(v: View) = controller.updateViewable(false)
            })
            if (view.isAttachedToWindow) controller.updateViewable(true)
        }
    }

    companion object {
        /** Sent with every request from now on. */
        internal var consent: String? = null

        @JvmStatic
        fun setGdprConsent(consent: String?) {
            this.consent = consent
        }
    }
}
