/*
 * Bridges an Audience Network banner's callbacks into AdController events and owns the banner's
 * teardown. Load, click and impression callbacks become ad events. An SDK error becomes a
 * controller error followed by destroy.
 */
package com.valtator.render

import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.render.internal.trackEvent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

class FANBannerAdController(
    val nimbusAd: NimbusAd,
    val container: ViewGroup,
    val adView: AdView
): AdController(), AdListener {
    /**
     * Returns the container itself when it is a NimbusAdView, otherwise the bare AdView.
     */
    override fun getView(): ViewGroup = container as? NimbusAdView ?: adView

    override fun destroy() {
        // Returns early once the state is DESTROYED, so repeated calls, such as one after onError,
        // do nothing more.
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        adView.destroy()
        (container as? NimbusAdView)?.destroy()
    }

    override fun onError(ad: Ad, adError: AdError) {
        // The message joins code and text, so code 1001 with "No fill" gives "1001 - No fill".
        dispatchError(
            NimbusError(
                NimbusError.ErrorType.CONTROLLER_ERROR,
                "${adError.errorCode} - ${adError.errorMessage}",
                null,
            )
        )
        destroy()
    }

    override fun onAdLoaded(ad: Ad) {
        dispatchAdEvent(AdEvent.LOADED)
    }

    override fun onAdClicked(ad: Ad) {
        // Clicks and impressions are tracked on the NimbusAd before listeners hear of them.
        nimbusAd.trackEvent(AdEvent.CLICKED)
        dispatchAdEvent(AdEvent.CLICKED)
    }

    override fun onLoggingImpression(ad: Ad) {
        nimbusAd.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }
}
