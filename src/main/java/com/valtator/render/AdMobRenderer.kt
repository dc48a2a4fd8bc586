/*
 * Renders ads through Google Mobile Ads along two paths: an inline path that places a controller's
 * view inside a caller's container, and a blocking path that returns a full-screen controller
 * whose load runs on the main thread. The render type decides the branch: native ads go through an
 * AdLoader, every other inline ad becomes a BANNER-sized AdManagerAdView, and the blocking path
 * picks rewarded or interstitial. Every request carries the ad's markup as its ad string and the
 * placement id as its ad unit. Factory registers this one object under "admob" in both the inline
 * and blocking registries.
 */
package com.valtator.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Component
import com.valtator.internal.nimbusScope
import com.valtator.request.internal.RenderType
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Rewarded flag in the render info wins over the markup type; unknown types render as static. */
private inline fun NimbusAd.renderType(): RenderType = when {
    // A missing flag is read as false, so the code falls through to the type checks.
    renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
    type() == "static" -> RenderType.Static
    type() == "video" -> RenderType.Video
    type() == "native" -> RenderType.Native
    else -> RenderType.Static
}

/**
 * Renderer instance for displaying both [Static] and [Native] ads in Admob's Google Mobile Ads.
 * It has a dependency on the "com.google.android.gms:play-services-ads" artifact.
 */
public object AdMobRenderer : Renderer, Renderer.Blocking {

    /**
     * [admob] renderInfo value used to associate this renderer with a response markup.
     */
    public const val admob: String = "admob"

    /**
     * [NativeAdOptions] to use for overriding default native options.
     * The default options use the default [VideoOptions].
     */
    @JvmField
    public var nativeAdOptions: NativeAdOptions? = null

    /**
     * [Delegate] for providing custom views for native ads.
     */
    @JvmField
    public var delegate: Delegate? = null

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        // Only exceptions thrown while building the controller or starting the load reach
        // listener.onError here; a failure reported later arrives through the controller's
        // adListener.
        kotlin.runCatching {
            // A missing placement id becomes an empty ad unit id instead of an error.
            val placement = ad.placementId() ?: ""
            when (ad.renderType()) {
                RenderType.Native -> {
                    // When no delegate is set, the binder yields null.
                    val controller = AdMobNativeAdController(
                        ad,
                        AdMobNativeAdController.ViewBinder { nativeAd: NativeAd ->
                            delegate?.customViewForRendering(container, nativeAd)
                        },
                    )
                    // The listener receives the controller before loadAd is called, so it holds
                    // the controller while the load is still pending.
                    listener.onAdRendered(controller)
                    AdLoader.Builder(container.context, placement).run {
                        forNativeAd(controller)
                        // Without custom options, the native request uses a default VideoOptions.
                        withNativeAdOptions(
                            nativeAdOptions ?: NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().build()).build()
                        )
                        withAdListener(controller.adListener)
                        build().loadAd(AdRequest.Builder().setAdString(ad.markup()).build())
                    }
                }
                else -> {
                    // Static, Video and Rewarded inline ads all take this branch and render as a
                    // banner.
                    val controller = AdMobBannerAdController(
                        ad,
                        container,
                        AdManagerAdView(container.context).apply {
                            // The size is fixed to BANNER whatever the container's dimensions are.
                            setAdSize(AdSize.BANNER)
                            adUnitId = placement
                        },
                    )
                    // Attached before loadAd so that load, impression, click and failure callbacks
                    // reach the controller.
                    controller.adView.adListener = controller.adListener
                    // The banner view is sized to match the container in both dimensions.
                    container.addView(
                        controller.adView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                    )
                    listener.onAdRendered(controller)
                    controller.adView.loadAd(AdRequest.Builder().setAdString(ad.markup()).build())
                }
            }
        }.fold(onSuccess = {}) { listener.onError(renderError(ad.placementId(), it)) }
    }

    /**
     * Returns at once with a controller whose load is launched separately. Only Rewarded maps to
     * RewardedAd; Static, Video and Native all load as an InterstitialAd.
     */
    override fun render(ad: NimbusAd, context: Context): AdController {
        val placement = ad.placementId() ?: ""
        return when (ad.renderType()) {
            RenderType.Rewarded -> AdMobFullScreenAdController<RewardedAd>(ad).apply {
                loadRewardedAd(ad, context, placement, this)
            }
            else -> AdMobFullScreenAdController<InterstitialAd>(ad).apply {
                loadInterstitialAd(ad, context, placement, this)
            }
        }
    }

    /**
     * The controller is passed as the load callback, so load results reach it directly; this
     * coroutine only reports exceptions thrown by load itself.
     */
    private fun loadInterstitialAd(
        ad: NimbusAd,
        context: Context,
        placement: String,
        controller: AdMobFullScreenAdController<InterstitialAd>,
    ): Job = nimbusScope.launch(Dispatchers.Main) {
        // An exception here is sent to the controller's dispatchError, not to any render listener.
        runCatching {
            InterstitialAd.load(
                context,
                placement,
                AdRequest.Builder().setAdString(ad.markup()).build(),
                controller
            )
        }.onFailure { controller.dispatchError(renderError(ad.placementId(), it)) }
    }

    /**
     * Same flow as loadInterstitialAd, but for RewardedAd.
     */
    private fun loadRewardedAd(
        ad: NimbusAd,
        context: Context,
        placement: String,
        controller: AdMobFullScreenAdController<RewardedAd>,
    ): Job = nimbusScope.launch(Dispatchers.Main) {
        runCatching {
            RewardedAd.load(
                context,
                placement,
                AdRequest.Builder().setAdString(ad.markup()).build(),
                controller
            )
        }.onFailure { controller.dispatchError(renderError(ad.placementId(), it)) }
    }

    public interface Delegate {

        /**
         * Provides a custom view for the specific [NativeAd] response.
         */
        public fun customViewForRendering(container: ViewGroup, nativeAd: NativeAd): View
    }

    /**
     * Puts the same singleton into both registries under the "admob" key, replacing any earlier
     * entry there.
     */
    internal class Factory : Component {
        override fun install() {
            Renderer.INLINE[admob] = AdMobRenderer
            Renderer.BLOCKING[admob] = AdMobRenderer
        }
    }
}
