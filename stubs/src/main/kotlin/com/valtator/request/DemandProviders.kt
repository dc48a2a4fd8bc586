// Stand-in for the Nimbus SDK's demand providers (an ad service, not available here).
package com.valtator.request

import android.content.Context

/** Brings Audience Network demand into every request once initialized with an app id. */
object FANDemandProvider {

    /** The network name Audience Network ads win under; FANAdRenderer is registered under it. */
    internal const val FACEBOOK = "facebook"

    /** Asks Audience Network for test ads. */
    @JvmField
    var forceTestAd: Boolean = false

    private var appId: String? = null

    @JvmStatic
    fun initialize(context: Context, appId: String?) {
        this.appId = appId
    }

    /** Audience Network's bid for a position: its placement is the app id and the position. */
    internal fun partnerFor(position: String): DemandPartner? =
        appId?.takeIf { it.isNotEmpty() }?.let { DemandPartner(FACEBOOK, "${it}_$position") }
}

/** Starts Mintegral demand for the app; requests carry it through withMintegral. */
object MintegralDemandProvider {

    @JvmStatic
    fun initialize(appId: String?, appKey: String?) {
        // The stand-in's auction needs nothing from the app's Mintegral account.
    }
}

/** Starts Unity Ads demand for the game. Unity has no renderer here, so it never wins. */
object UnityDemandProvider {

    @JvmStatic
    fun initialize(context: Context, gameId: String?) {
        // Nothing to start: Unity bids are never rendered here.
    }
}

/** Starts Vungle demand for the app. Vungle has no renderer here, so it never wins. */
object VungleDemandProvider {

    @JvmStatic
    fun initialize(appId: String?) {
        // Nothing to start: Vungle bids are never rendered here.
    }
}
