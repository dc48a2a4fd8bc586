// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.render

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/** The view the SDK renders its own ads into. */
open class NimbusAdView(context: Context) : FrameLayout(context) {

    /** Empties the view and takes it off the screen. */
    open fun destroy() {
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
    }
}
