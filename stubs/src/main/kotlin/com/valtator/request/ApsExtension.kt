// Stand-in for the Nimbus SDK's APS extension (an ad service, not available here).
@file:JvmName("ApsExtension")

package com.valtator.request

import com.amazon.device.ads.DTBAdResponse

/**
 * Adds an Amazon bid to the request. Amazon has no renderer here, so a request with only Amazon
 * demand is won by Nimbus' own ad.
 */
fun NimbusRequest.addApsResponse(response: DTBAdResponse): NimbusRequest = addPartner("aps", response.bidId)
