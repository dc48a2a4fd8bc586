/*
 * Turns the callbacks of an AdManagerAdView banner into controller events: a load becomes LOADED,
 * impressions and clicks are first tracked on the ad and then dispatched, and a failed load
 * dispatches a CONTROLLER_ERROR and then destroys the controller. The adListener only takes effect
 * once the caller attaches it to adView.
 */
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType.CONTROLLER_ERROR
import com.valtator.render.AdEvent.CLICKED
import com.valtator.render.AdEvent.IMPRESSION
import com.valtator.render.AdEvent.LOADED
import com.valtator.render.AdEvent.DESTROYED
import com.valtator.render.internal.trackEvent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

/** [AdController] which handles events and status of an [AdManagerAdView] banner ad. */
public class AdMobBannerAdController(
    public val ad: NimbusAd,
    public val container: ViewGroup,
    public val adView: AdManagerAdView,
) : AdController() {

    /**
     * A NimbusAdView container is returned as the view; any other container is skipped in favour
     * of the raw banner view.
     */
    override fun getView(): View = if (container is NimbusAdView) container else adView

    public val adListener: AdListener = object : AdListener() {

        override fun onAdLoaded() {
            dispatchAdEvent(LOADED)
        }

        override fun onAdImpression() {
            ad.trackEvent(IMPRESSION)
            dispatchAdEvent(IMPRESSION)
        }

        override fun onAdClicked() {
            ad.trackEvent(CLICKED)
            dispatchAdEvent(CLICKED)
        }

        // The message embeds the LoadAdError's string form, and destroy runs only after the error
        // has been dispatched.
        override fun onAdFailedToLoad(error: LoadAdError) = dispatchError(
            NimbusError(CONTROLLER_ERROR, "Error during ad load - $error")
        ).also { destroy() }
    }

    override fun destroy() {
        // Does nothing once the state is DESTROYED, so a repeated destroy sends no second
        // DESTROYED event.
        if (state != AdState.DESTROYED) {
            dispatchAdEvent(DESTROYED)
            // Failures are swallowed; if adView.destroy throws, the container's destroy is
            // skipped.
            runCatching {
                adView.destroy()
                (container as? NimbusAdView)?.destroy()
            }
        }
    }
}
