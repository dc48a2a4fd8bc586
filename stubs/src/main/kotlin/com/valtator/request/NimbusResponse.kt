// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.request

import com.valtator.NimbusAd

/** The winning bid of an auction. */
class NimbusResponse(@JvmField val bid: Bid) : NimbusAd {

    /** The price, in CPM. */
    fun bidRaw(): Float = bid.bid_raw

    override fun network(): String = bid.network

    override fun type(): String = bid.type

    override fun markup(): String = bid.markup

    override fun placementId(): String? = bid.placement_id

    override fun renderInfo(): Map<String, String> = bid.render_info

    override fun width(): Int = bid.width

    override fun height(): Int = bid.height

    class Bid(
        @JvmField val type: String,
        @JvmField val auction_id: String,
        @JvmField val markup: String,
        @JvmField val bid_raw: Float,
        @JvmField val network: String,
        @JvmField val placement_id: String?,
        @JvmField val width: Int,
        @JvmField val height: Int,
        @JvmField val is_interstitial: Boolean,
        @JvmField val render_info: Map<String, String>,
    )
}
