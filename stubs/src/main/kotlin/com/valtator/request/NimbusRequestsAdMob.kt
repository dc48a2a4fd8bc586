// Stand-in for the Nimbus SDK's AdMob extension (an ad service, not available here).
@file:JvmName("NimbusRequestsAdMob")

package com.valtator.request

/** The network name AdMob ads win under; AdMobRenderer is registered under it. */
internal const val ADMOB = "admob"

/** Adds AdMob demand for the ad unit to an interstitial request. */
fun NimbusRequest.withAdMobInterstitial(adUnitId: String?): NimbusRequest = addPartner(ADMOB, adUnitId)

/** Adds AdMob demand for the ad unit to a rewarded request. */
fun NimbusRequest.withAdMobRewarded(adUnitId: String?): NimbusRequest = addPartner(ADMOB, adUnitId)

/** Adds AdMob demand for the ad unit to a banner request. */
fun NimbusRequest.withAdMobBanner(adUnitId: String?): NimbusRequest = addPartner(ADMOB, adUnitId)
