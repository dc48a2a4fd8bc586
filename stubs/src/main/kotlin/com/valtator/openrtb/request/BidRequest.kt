// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator.openrtb.request

/** The OpenRTB request sent to the Nimbus auction. */
class BidRequest(
    @JvmField var imp: Array<Impression>,
    /** 1 for a test request. */
    @JvmField var test: Int = 0,
    /** The user's GDPR consent string. */
    @JvmField var consent: String? = null,
)

class Impression(
    @JvmField var banner: Banner? = null,
    @JvmField var video: Video? = null,
    /** 1 for a full-screen ad. */
    @JvmField var instl: Byte = 0,
    @JvmField var ext: Extension,
) {
    class Extension(
        /** The publisher's name for the ad slot. */
        @JvmField var position: String,
        @JvmField var is_rewarded: Byte = 0,
    )
}

class Banner(
    @JvmField var w: Int,
    @JvmField var h: Int,
    @JvmField var bidfloor: Float = 0f,
    /** Position on screen. */
    @JvmField var pos: Byte = 0,
)

class Video(
    @JvmField var w: Int,
    @JvmField var h: Int,
    @JvmField var bidfloor: Float = 0f,
)

class Format(@JvmField val w: Int, @JvmField val h: Int) {
    companion object {
        @JvmField
        val BANNER_320_50 = Format(320, 50)

        @JvmField
        val INTERSTITIAL_PORT = Format(320, 480)
    }
}
