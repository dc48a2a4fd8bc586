// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.request

import com.valtator.openrtb.request.Banner
import com.valtator.openrtb.request.BidRequest
import com.valtator.openrtb.request.Format
import com.valtator.openrtb.request.Impression
import com.valtator.openrtb.request.Video

/** A demand partner a request carries: its network and its own placement for the ad. */
internal class DemandPartner(val network: String, val placement: String)

class NimbusRequest(@JvmField val request: BidRequest) {

    internal val partners = mutableListOf<DemandPartner>()

    /** Adds a partner's demand; a partner without a placement brings none. */
    internal fun addPartner(network: String, placement: String?): NimbusRequest = apply {
        if (!placement.isNullOrEmpty()) partners += DemandPartner(network, placement)
    }

    companion object {
        @JvmStatic
        fun forInterstitialAd(position: String?): NimbusRequest = NimbusRequest(
            BidRequest(
                arrayOf(
                    Impression(
                        banner = Banner(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h),
                        video = Video(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h),
                        instl = 1,
                        ext = Impression.Extension(position.orEmpty()),
                    )
                )
            )
        )

        @JvmStatic
        fun forRewardedVideo(position: String?): NimbusRequest = NimbusRequest(
            BidRequest(
                arrayOf(
                    Impression(
                        video = Video(Format.INTERSTITIAL_PORT.w, Format.INTERSTITIAL_PORT.h),
                        instl = 1,
                        ext = Impression.Extension(position.orEmpty(), is_rewarded = 1),
                    )
                )
            )
        )

        @JvmStatic
        fun forBannerAd(position: String?, format: Format, adPosition: Byte): NimbusRequest = NimbusRequest(
            BidRequest(
                arrayOf(
                    Impression(
                        banner = Banner(format.w, format.h, pos = adPosition),
                        ext = Impression.Extension(position.orEmpty()),
                    )
                )
            )
        )
    }
}
