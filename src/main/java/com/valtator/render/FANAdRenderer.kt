/*
 * Renders Audience Network bids for a NimbusAd, either into a caller's container or as a
 * standalone full-screen controller. Both paths initialize the SDK when needed, map the ad to a
 * RenderType, build a Facebook ad object, wrap it in a controller that receives its callbacks, and
 * start the load with the bid markup. The inline path reports the controller to the listener
 * before the load starts. The blocking path returns its controller while the load runs on the main
 * thread. The companion holds the settings read while rendering.
 */
package com.valtator.render

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Component
import com.valtator.internal.nimbusScope
import com.valtator.request.internal.RenderType
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdView
import com.facebook.ads.RewardedVideoAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * As a Component, install registers this one instance under the "facebook" key in both renderer
 * maps, so the same object serves inline and blocking requests.
 */
class FANAdRenderer : Renderer, Renderer.Blocking, Component {

    override fun install() {
        Renderer.INLINE[FACEBOOK] = this
        Renderer.BLOCKING[FACEBOOK] = this
    }

    /**
     * Any exception thrown while building the ad or starting its load is caught and reported to
     * the listener as a RENDERER_ERROR.
     */
    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        if (!AudienceNetworkAds.isInitialized(container.context)) {
            AudienceNetworkAds.initialize(container.context)
        }
        try {
            // The is_rewarded flag outranks the type: is_rewarded "true" with type "static" gives
            // Rewarded, and an unknown type such as "banner" falls back to Static. toBoolean is
            // true only for "true" in any letter case, so a missing key counts as false.
            val renderType = when {
                ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
                ad.type() == "static" -> RenderType.Static
                ad.type() == "video" -> RenderType.Video
                ad.type() == "native" -> RenderType.Native
                else -> RenderType.Static
            }
            // Only Static and Native render inline; Rewarded and Video are reported as a
            // RENDERER_ERROR and the container is left untouched.
            when (renderType) {
                RenderType.Static -> {
                    // The AdSize comes from the ad height through adSize, so a height of 90 gives
                    // BANNER_HEIGHT_90.
                    val adView = AdView(container.context, ad.placementId(), ad.adSize)
                    container.addView(adView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                    val controller = FANBannerAdController(ad, container, adView)
                    // The controller is handed out before loadAd, so the caller already holds it
                    // when load callbacks arrive.
                    listener.onAdRendered(controller)
                    adView.loadAd(
                        adView.buildLoadAdConfig()
                            .withAdListener(controller)
                            .withBid(ad.markup())
                            .build()
                    )
                }
                RenderType.Native -> {
                    val nativeAd = NativeAd(container.context, ad.placementId())
                    // The binder returns true only when the ad it is given is this same NativeAd
                    // and that ad has loaded. It then fills the container with the delegate's
                    // custom view, or with the SDK's default NativeAdView when there is no
                    // delegate or the delegate returns null.
                    val controller = FANNativeAdController(ad, FANNativeAdController.ViewBinder { fanAd ->
                        (container.takeIf { nativeAd == fanAd && nativeAd.isAdLoaded }?.apply {
                            this@ViewBinder.view =
                                FANAdRenderer.delegate?.customViewForRendering(container, nativeAd)
                                    ?: NativeAdView.render(container.context, nativeAd)
                            addView(this@ViewBinder.view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        }) != null
                    })
                    listener.onAdRendered(controller)
                    nativeAd.loadAd(
                        nativeAd.buildLoadAdConfig()
                            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.NONE)
                            .withBid(ad.markup())
                            .withAdListener(controller)
                            .build()
                    )
                }
                else -> listener.onError(
                    NimbusError(
                        NimbusError.ErrorType.RENDERER_ERROR,
                        "Facebook ad not supported by this renderer",
                        null,
                    )
                )
            }
        } catch (e: Exception) {
            listener.onError(
                NimbusError(
                    NimbusError.ErrorType.RENDERER_ERROR,
                    "Error loading Facebook Ad",
                    e
                )
            )
        }
    }

    /**
     * Any exception, including one from SDK initialization, is logged as a warning and becomes a
     * null result, so it never reaches the caller.
     */
    override fun render(ad: NimbusAd, context: Context): AdController? = runCatching {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context)
        }
        val renderType = when {
            ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
            ad.type() == "static" -> RenderType.Static
            ad.type() == "video" -> RenderType.Video
            ad.type() == "native" -> RenderType.Native
            else -> RenderType.Static
        }
        when (renderType) {
            // Static and Video both become an interstitial. The controller is returned at once,
            // while its load is launched on the main thread in nimbusScope.
            RenderType.Static, RenderType.Video -> InterstitialAd(context, ad.placementId()).let { instl ->
                FANFullScreenAdController(ad, instl).apply {
                    nimbusScope.launch(Dispatchers.Main) {
                        loadInterstitial(instl, ad, this@apply)
                    }
                }
            }
            RenderType.Rewarded -> RewardedVideoAd(context, ad.placementId()).let { rewarded ->
                FANFullScreenAdController(ad, rewarded).apply {
                    nimbusScope.launch(Dispatchers.Main) {
                        loadRewarded(rewarded, ad, this@apply)
                    }
                }
            }
            else -> null
        }
    }.onFailure {
        com.valtator.internal.log(Log.WARN, "Error loading Facebook Ad")
    }.getOrNull()

    companion object {
        // Maps height to a banner size. A height of 50 gives BANNER_320_50 for placements listed
        // in legacyBannerPlacementIds and BANNER_HEIGHT_50 otherwise. Heights of 90 and 250 have
        // fixed sizes, and any other height, such as 300, gives null.
        internal val NimbusAd.adSize: AdSize?
            get() = when (height()) {
                50 -> if (isLegacySize()) AdSize.BANNER_320_50 else AdSize.BANNER_HEIGHT_50
                90 -> AdSize.BANNER_HEIGHT_90
                250 -> AdSize.RECTANGLE_HEIGHT_250
                else -> null
            }

        internal fun NimbusAd.isLegacySize(): Boolean {
            return placementId() in legacyBannerPlacementIds
        }

        const val FACEBOOK: String = "facebook"

        @Deprecated("Will be removed in a future release")
        var legacyBannerPlacementIds: Collection<String> = emptyList()

        // Volatile so that a delegate set on one thread is seen by renders running on another.
        @Volatile
        var delegate: Delegate? = null
    }

    /**
     * Lets the app supply the view for a loaded native ad; returning null keeps the default
     * NativeAdView.
     */
    interface Delegate {
        fun customViewForRendering(container: ViewGroup, nativeAd: NativeAd): View?
    }
}
