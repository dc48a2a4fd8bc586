// Stand-in for the Nimbus SDK (an ad service, not available here).
package com.valtator

/** An ad won in a Nimbus auction, as the renderers read it. */
interface NimbusAd {
    /** "static", "video" or "native". */
    fun type(): String

    /** The creative the winning network loads from. */
    fun markup(): String

    /** The winning network's own placement or ad unit id. */
    fun placementId(): String?

    /** Network-specific values, e.g. "is_rewarded", "placement", "adUnitId". */
    fun renderInfo(): Map<String, String>

    fun width(): Int

    fun height(): Int

    /** The winning network; its renderer is registered under this name. */
    fun network(): String
}
