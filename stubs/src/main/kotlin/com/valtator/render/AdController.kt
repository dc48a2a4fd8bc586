// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import android.view.View
import com.valtator.NimbusError
import java.util.concurrent.CopyOnWriteArrayList

/** Controls one rendered ad and reports its events to the listeners. */
abstract class AdController {

    @JvmField
    val listeners: MutableCollection<Listener> = CopyOnWriteArrayList()

    var state: AdState = AdState.LOADING
        private set

    private var viewable = false

    /** Shows a full-screen ad; an inline ad shows itself once rendered. */
    open fun start() {}

    /** Releases the ad and reports DESTROYED once. */
    abstract fun destroy()

    open fun getView(): View? = null

    /**
     * Updates the state, then tells the listeners. DESTROYED sets the state before anyone hears of
     * it, so a listener may call destroy() again safely; nothing is reported after it.
     */
    protected fun dispatchAdEvent(event: AdEvent) {
        if (state == AdState.DESTROYED) return
        when (event) {
            AdEvent.LOADED -> if (state == AdState.LOADING) state = AdState.READY
            AdEvent.IMPRESSION -> state = AdState.RESUMED
            AdEvent.DESTROYED -> state = AdState.DESTROYED
            else -> {}
        }
        listeners.forEach { it.onAdEvent(event) }
    }

    fun dispatchError(error: NimbusError) {
        listeners.forEach { it.onError(error) }
    }

    /** Called when the ad's view comes on screen or leaves it. */
    protected open fun onViewableChanged(isViewable: Boolean) {}

    internal fun updateViewable(isViewable: Boolean) {
        if (state == AdState.DESTROYED || isViewable == viewable) return
        viewable = isViewable
        onViewableChanged(isViewable)
    }

    interface Listener : NimbusError.Listener {
        fun onAdEvent(adEvent: AdEvent)
    }
}
