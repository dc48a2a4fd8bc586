// Stand-in for the Nimbus SDK's AdMob extension (an ad service, not available here).
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType.CONTROLLER_ERROR
import com.valtator.internal.currentActivity
import com.valtator.render.internal.trackEvent

/**
 * A full-screen AdMob ad (InterstitialAd or RewardedAd). start() shows it once loaded (at once, or
 * as soon as the load ends): IMPRESSION, COMPLETED when the reward is earned, DESTROYED on close.
 */
class AdMobFullScreenAdController<T : Any>(val ad: NimbusAd) : FullScreenAdController(ad), AdLoadCallback<T> {

    private var loadedAd: T? = null

    private val contentCallback = object : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) =
            fail(NimbusError(CONTROLLER_ERROR, "Error showing ad - $adError"))

        override fun onAdShowedFullScreenContent() {}

        override fun onAdImpression() = track(AdEvent.IMPRESSION)

        override fun onAdClicked() = track(AdEvent.CLICKED)

        override fun onAdDismissedFullScreenContent() = destroy()
    }

    override fun onAdLoaded(ad: T) {
        if (state == AdState.DESTROYED) return
        loadedAd = ad
        adLoaded()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) =
        fail(NimbusError(CONTROLLER_ERROR, "Error during ad load - $loadAdError"))

    override fun showAd() {
        // A null activity is reported by the ad itself as a show failure.
        val activity = currentActivity()
        when (val fullScreenAd = loadedAd) {
            is InterstitialAd -> {
                fullScreenAd.setFullScreenContentCallback(contentCallback)
                fullScreenAd.show(activity)
            }
            is RewardedAd -> {
                fullScreenAd.setFullScreenContentCallback(contentCallback)
                fullScreenAd.show(activity) { dispatchAdEvent(AdEvent.COMPLETED) }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
    }
}

/** A native AdMob ad; the binder makes its view once it has loaded. */
class AdMobNativeAdController(val ad: NimbusAd, private val binder: ViewBinder) : AdController(),
    NativeAd.OnNativeAdLoadedListener {

    fun interface ViewBinder {
        fun bind(nativeAd: NativeAd): View?
    }

    private var view: View? = null

    override fun getView(): View? = view

    val adListener: AdListener = object : AdListener() {
        override fun onAdLoaded() {}

        override fun onAdImpression() {
            ad.trackEvent(AdEvent.IMPRESSION)
            dispatchAdEvent(AdEvent.IMPRESSION)
        }

        override fun onAdClicked() {
            ad.trackEvent(AdEvent.CLICKED)
            dispatchAdEvent(AdEvent.CLICKED)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            dispatchError(NimbusError(CONTROLLER_ERROR, "Error during ad load - $loadAdError"))
            destroy()
        }
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        if (state == AdState.DESTROYED) return
        view = binder.bind(nativeAd)
        if (view == null) {
            dispatchError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "No view was bound for the native ad"))
            destroy()
            return
        }
        dispatchAdEvent(AdEvent.LOADED)
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
