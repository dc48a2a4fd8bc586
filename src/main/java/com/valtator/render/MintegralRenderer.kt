/*
 * Renders Mintegral bids, inline into a container as native or banner ads, and blocking as
 * rewarded or interstitial controllers. Each path builds a Mintegral handler or view from the
 * placement and adUnitId in renderInfo, then wraps it in a controller registered as the SDK
 * listener. The bid load is launched on the main thread in nimbusScope only after that controller
 * exists. Factory registers the singleton under the "mintegral" key in both renderer maps.
 */
package com.valtator.render

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.internal.Component
import com.valtator.internal.nimbusScope
import com.valtator.request.internal.RenderType
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object MintegralRenderer : Renderer, Renderer.Blocking {

    override fun <T> render(ad: NimbusAd, container: ViewGroup, listener: T) where T : Renderer.Listener, T : NimbusError.Listener {
        // runCatching turns any failure while building views or handlers into a renderError for
        // the placement, which is sent to the listener.
        runCatching {
            // is_rewarded "true" wins over the type, and an unknown type becomes Static, so only a
            // non-rewarded "native" ad takes the native branch.
            val renderType = when {
                ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
                ad.type() == "static" -> RenderType.Static
                ad.type() == "video" -> RenderType.Video
                ad.type() == "native" -> RenderType.Native
                else -> RenderType.Static
            }
            when (renderType) {
                // The controller's lambda asks the delegate for a custom view for each campaign
                // and yields null when no delegate is set.
                RenderType.Native -> MBBidNativeHandler(
                    MBBidNativeHandler.getNativeProperties(
                        ad.renderInfo()["placement"],
                        ad.renderInfo()["adUnitId"]
                    ),
                    container.context
                ).let { nativeHandler ->
                    NativeAdController(ad, nativeHandler) { campaign ->
                        delegate?.customViewForRendering(container, campaign)
                    }.apply {
                        nativeHandler.setAdListener(this)
                        // onAdRendered fires before the load is launched, so the listener holds
                        // the controller when load callbacks arrive.
                        listener.onAdRendered(this)
                        nimbusScope.launch(Dispatchers.Main) {
                            nativeLoad(nativeHandler, ad)
                        }
                    }
                }
                else -> MBBannerView(container.context).let { view ->
                    view.setRefreshTime(0)
                    // Every non-native type, rewarded included, renders as a banner here.
                    BannerAdController(ad, container, view).apply {
                        // Mintegral banner size type for the requested height
                        val size = when (ad.height()) {
                            90 -> 1
                            50 -> 4
                            250 -> 2
                            else -> 5
                        }
                        // BannerSize carries the size type plus the ad's own width and height, so
                        // a 320x50 ad gives type 4 with 320 and 50.
                        view.init(
                            BannerSize(size, ad.width(), ad.height()),
                            ad.renderInfo()["placement"],
                            ad.renderInfo()["adUnitId"]
                        )
                        view.setBannerAdListener(this)
                        // The view is attached to fill the container before onAdRendered and
                        // before the bid load.
                        container.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                        listener.onAdRendered(this)
                        nimbusScope.launch(Dispatchers.Main) {
                            view.loadFromBid(ad.markup())
                        }
                    }
                }
            }
        }.getOrElse { e ->
            listener.onError(renderError(ad.placementId(), e))
        }
    }

    /**
     * Nothing is caught here, so construction failures propagate to the caller. Only Rewarded gets
     * a rewarded-video handler; every other type, native included, becomes an interstitial.
     */
    override fun render(ad: NimbusAd, context: Context): AdController {
        val renderType = when {
            ad.renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
            ad.type() == "static" -> RenderType.Static
            ad.type() == "video" -> RenderType.Video
            ad.type() == "native" -> RenderType.Native
            else -> RenderType.Static
        }
        return when (renderType) {
            RenderType.Rewarded -> MBBidRewardVideoHandler(
                context,
                ad.renderInfo()["placement"],
                ad.renderInfo()["adUnitId"]
            ).let { rewardedHandler ->
                RewardedAdController(ad, rewardedHandler).apply {
                    rewardedHandler.playVideoMute(1)
                    rewardedHandler.setRewardVideoListener(this)
                    nimbusScope.launch(Dispatchers.Main) {
                        rewardedLoad(rewardedHandler, ad)
                    }
                }
            }
            else -> MBBidNewInterstitialHandler(
                context,
                ad.renderInfo()["placement"],
                ad.renderInfo()["adUnitId"],
            ).let { interstitialHandler ->
                InterstitialAdController(ad, interstitialHandler).apply {
                    interstitialHandler.setInterstitialVideoListener(this)
                    interstitialHandler.playVideoMute(1)
                    nimbusScope.launch(Dispatchers.Main) {
                        interstitialLoad(interstitialHandler, ad)
                    }
                }
            }
        }
    }

    @JvmField
    var delegate: Delegate? = null

    /**
     * Supplies a custom view for a loaded native campaign inside the given container.
     */
    interface Delegate {
        fun customViewForRendering(container: ViewGroup, campaign: Campaign): ViewGroup?
    }

    internal const val mintegral = "mintegral"

    class Factory: Component {
        /**
         * Installing registers the same MintegralRenderer object for both inline and blocking
         * Mintegral ads.
         */
        override fun install() {
            Renderer.INLINE[mintegral] = MintegralRenderer
            Renderer.BLOCKING[mintegral] = MintegralRenderer
        }
    }
}
