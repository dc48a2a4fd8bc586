// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.render.internal.trackEvent

/**
 * What the networks' full-screen controllers share. start() shows the ad once loaded (at once, or
 * as soon as the load ends), and only once; destroy() reports DESTROYED once.
 */
abstract class FullScreenAdController(private val trackedAd: NimbusAd) : AdController() {

    private var loaded = false
    private var startRequested = false
    private var shown = false

    /** Shows the loaded ad through the network's SDK. */
    protected abstract fun showAd()

    override fun start() {
        if (state == AdState.DESTROYED) return
        startRequested = true
        if (loaded) show()
    }

    private fun show() {
        if (shown) return
        shown = true
        showAd()
    }

    /** The network loaded the ad: LOADED, then the show if start() came first. */
    protected fun adLoaded() {
        if (state == AdState.DESTROYED) return
        loaded = true
        dispatchAdEvent(AdEvent.LOADED)
        if (startRequested) show()
    }

    /** Tracks the event with Nimbus, then reports it. */
    protected fun track(event: AdEvent) {
        trackedAd.trackEvent(event)
        dispatchAdEvent(event)
    }

    /** Reports the error, then destroys the ad. */
    protected fun fail(error: NimbusError) {
        dispatchError(error)
        destroy()
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
    }
}
