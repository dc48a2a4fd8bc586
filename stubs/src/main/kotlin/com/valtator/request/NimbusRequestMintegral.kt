// Stand-in for the Nimbus SDK's Mintegral extension (an ad service, not available here).
@file:JvmName("NimbusRequestMintegral")

package com.valtator.request

/** The network name Mintegral ads win under; MintegralRenderer is registered under it. */
internal const val MINTEGRAL = "mintegral"

/** Adds Mintegral demand for the unit to the request; its ad uses the id as placement and unit. */
fun NimbusRequest.withMintegral(adUnitId: String?): NimbusRequest = addPartner(MINTEGRAL, adUnitId)
