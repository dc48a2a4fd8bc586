// Stand-in for the Nimbus SDK's Audience Network extension (an ad service, not available here).
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType.CONTROLLER_ERROR
import com.valtator.render.internal.trackEvent

/** Loads an Audience Network interstitial from the bid, reporting to the controller. */
internal fun loadInterstitial(ad: InterstitialAd, nimbusAd: NimbusAd, controller: FANFullScreenAdController) {
    ad.loadAd(ad.buildLoadAdConfig().withAdListener(controller).withBid(nimbusAd.markup()).build())
}

/** Loads an Audience Network rewarded video from the bid, reporting to the controller. */
internal fun loadRewarded(ad: RewardedVideoAd, nimbusAd: NimbusAd, controller: FANFullScreenAdController) {
    ad.loadAd(ad.buildLoadAdConfig().withAdListener(controller).withBid(nimbusAd.markup()).build())
}

private fun fanError(adError: AdError) =
    NimbusError(CONTROLLER_ERROR, "${adError.errorCode} - ${adError.errorMessage}")

/**
 * A full-screen Audience Network ad. start() shows it once loaded (at once, or as soon as the load
 * ends): IMPRESSION, COMPLETED when the video completes, DESTROYED on close.
 */
class FANFullScreenAdController(val nimbusAd: NimbusAd, val fanAd: Ad) : FullScreenAdController(nimbusAd),
    InterstitialAdListener, RewardedVideoAdListener {

    private var impressed = false

    override fun onAdLoaded(ad: Ad) = adLoaded()

    override fun onError(ad: Ad, adError: AdError) = fail(fanError(adError))

    override fun onAdClicked(ad: Ad) = track(AdEvent.CLICKED)

    override fun onLoggingImpression(ad: Ad) = impression()

    override fun onInterstitialDisplayed(ad: Ad) = impression()

    override fun onInterstitialDismissed(ad: Ad) = destroy()

    override fun onRewardedVideoCompleted() = dispatchAdEvent(AdEvent.COMPLETED)

    override fun onRewardedVideoClosed() = destroy()

    private fun impression() {
        if (impressed) return
        impressed = true
        track(AdEvent.IMPRESSION)
    }

    override fun showAd() {
        when (fanAd) {
            is InterstitialAd -> fanAd.show()
            is RewardedVideoAd -> fanAd.show()
        }
    }
}

/** A native Audience Network ad; the binder puts its view in place once it has loaded. */
class FANNativeAdController(val nimbusAd: NimbusAd, val binder: ViewBinder) : AdController(), AdListener {

    /** Binds a loaded ad, keeping the view it made in [view]; false when it could not. */
    class ViewBinder(val bind: ViewBinder.(Ad) -> Boolean) {
        var view: View? = null
    }

    override fun getView(): View? = binder.view

    override fun onAdLoaded(ad: Ad) {
        if (state == AdState.DESTROYED) return
        if (!binder.bind.invoke(binder, ad)) {
            dispatchError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "The native ad could not be bound"))
            destroy()
            return
        }
        dispatchAdEvent(AdEvent.LOADED)
    }

    override fun onError(ad: Ad, adError: AdError) {
        dispatchError(fanError(adError))
        destroy()
    }

    override fun onAdClicked(ad: Ad) {
        nimbusAd.trackEvent(AdEvent.CLICKED)
        dispatchAdEvent(AdEvent.CLICKED)
    }

    override fun onLoggingImpression(ad: Ad) {
        nimbusAd.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        binder.view?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
