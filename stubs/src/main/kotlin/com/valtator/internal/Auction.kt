// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.internal

import com.valtator.Nimbus
import com.valtator.NimbusError
import com.valtator.request.DemandPartner
import com.valtator.request.FANDemandProvider
import com.valtator.request.NimbusRequest
import com.valtator.request.NimbusResponse
import org.json.JSONObject
import java.util.UUID

/** The price of a winning bid when the request carries no floor. */
private const val DEFAULT_PRICE = 1.0f

/** The network name of an ad the SDK renders itself. */
internal const val NIMBUS_NETWORK = "nimbus"

/**
 * The stand-in's auction. The winner is the first demand partner on the request (in the order
 * they were added; Audience Network, which its provider adds to every request, comes last) that
 * has a renderer; without one, Nimbus' own ad wins. The price is the request's floor.
 */
internal object Auction {

    fun run(request: NimbusRequest, hasRenderer: (String) -> Boolean): NimbusResponse {
        if (!Nimbus.isInitialized()) {
            throw NimbusError(NimbusError.ErrorType.NOT_INITIALIZED, "Nimbus is not initialized")
        }
        val imp = request.request.imp.firstOrNull()
        val position = imp?.ext?.position.orEmpty()
        if (imp == null || position.isEmpty()) {
            throw NimbusError(NimbusError.ErrorType.NO_BID, "No bid: the request names no position")
        }
        val candidates = request.partners + listOfNotNull(FANDemandProvider.partnerFor(position))
        val winner = candidates.firstOrNull { hasRenderer(it.network) }
            ?: DemandPartner(NIMBUS_NETWORK, position)

        val floor = maxOf(imp.banner?.bidfloor ?: 0f, imp.video?.bidfloor ?: 0f)
        val price = if (floor > 0f) floor else DEFAULT_PRICE
        val rewarded = imp.ext.is_rewarded.toInt() == 1
        val auctionId = UUID.randomUUID().toString()
        val renderInfo = mutableMapOf("is_rewarded" to rewarded.toString())
        if (winner.network != NIMBUS_NETWORK) {
            renderInfo["placement"] = winner.placement
            renderInfo["adUnitId"] = winner.placement
        }
        // This markup is only a JSON summary of the win, unlike a real Nimbus bid, whose markup is
        // the creative or network payload the renderer loads.
        val markup = JSONObject()
            .put("auction_id", auctionId)
            .put("network", winner.network)
            .put("placement_id", winner.placement)
            .put("position", position)
            .put("price", price.toDouble())
            .toString()
        return NimbusResponse(
            NimbusResponse.Bid(
                type = if (rewarded) "video" else "static",
                auction_id = auctionId,
                markup = markup,
                bid_raw = price,
                network = winner.network,
                placement_id = winner.placement,
                width = imp.banner?.w ?: imp.video?.w ?: 0,
                height = imp.banner?.h ?: imp.video?.h ?: 0,
                is_interstitial = imp.instl.toInt() == 1,
                render_info = renderInfo,
            )
        )
    }
}
