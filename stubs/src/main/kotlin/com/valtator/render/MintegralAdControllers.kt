// Stand-in for the Nimbus SDK's Mintegral extension (an ad service, not available here).
package com.valtator.render

import android.view.View
import android.view.ViewGroup
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NativeListener
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.valtator.NimbusAd
import com.valtator.NimbusError
import com.valtator.NimbusError.ErrorType.CONTROLLER_ERROR
import com.valtator.render.internal.trackEvent

private fun mintegralError(what: String, error: String?) =
    NimbusError(CONTROLLER_ERROR, "$what - ${error ?: "unknown error"}")

/**
 * A Mintegral interstitial. start() shows it once loaded (at once, or as soon as the load ends):
 * IMPRESSION, then DESTROYED on close.
 */
class InterstitialAdController(val ad: NimbusAd, val handler: MBBidNewInterstitialHandler) : FullScreenAdController(ad),
    NewInterstitialListener {

    fun interstitialLoad(handler: MBBidNewInterstitialHandler, ad: NimbusAd) = handler.loadFromBid(ad.markup())

    override fun showAd() = handler.showFromBid()

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) = adLoaded()

    override fun onResourceLoadFail(ids: MBridgeIds?, error: String?) = fail(mintegralError("Error during ad load", error))

    override fun onAdShow(ids: MBridgeIds?) = track(AdEvent.IMPRESSION)

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) = destroy()

    override fun onShowFail(ids: MBridgeIds?, error: String?) = fail(mintegralError("Error showing ad", error))

    override fun onAdClicked(ids: MBridgeIds?) = track(AdEvent.CLICKED)

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}
}

/**
 * A Mintegral rewarded video. start() shows it once loaded (at once, or as soon as the load ends):
 * IMPRESSION, COMPLETED when closed after a complete view, then DESTROYED.
 */
class RewardedAdController(val ad: NimbusAd, val handler: MBBidRewardVideoHandler) : FullScreenAdController(ad),
    RewardVideoListener {

    fun rewardedLoad(handler: MBBidRewardVideoHandler, ad: NimbusAd) = handler.loadFromBid(ad.markup())

    override fun showAd() = handler.showFromBid()

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadSuccess(ids: MBridgeIds?) = adLoaded()

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String?) = fail(mintegralError("Error during ad load", error))

    override fun onAdShow(ids: MBridgeIds?) = track(AdEvent.IMPRESSION)

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        if (rewardInfo?.isCompleteView == true) dispatchAdEvent(AdEvent.COMPLETED)
        destroy()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String?) = fail(mintegralError("Error showing ad", error))

    override fun onVideoAdClicked(ids: MBridgeIds?) = track(AdEvent.CLICKED)

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}

/** A Mintegral native ad; the binder makes the view for its campaign once loaded. */
class NativeAdController(
    val ad: NimbusAd,
    val handler: MBBidNativeHandler,
    private val binder: (Campaign) -> ViewGroup?,
) : AdController(), NativeListener.NativeAdListener {

    private var view: ViewGroup? = null

    override fun getView(): View? = view

    fun nativeLoad(handler: MBBidNativeHandler, ad: NimbusAd) = handler.bidLoad(ad.markup())

    override fun onAdLoaded(campaigns: MutableList<Campaign>?, template: Int) {
        if (state == AdState.DESTROYED) return
        val campaign = campaigns?.firstOrNull()
        view = campaign?.let(binder)
        if (campaign == null || view == null) {
            dispatchError(NimbusError(NimbusError.ErrorType.RENDERER_ERROR, "No view was bound for the native ad"))
            destroy()
            return
        }
        dispatchAdEvent(AdEvent.LOADED)
        handler.registerView(view, campaign)
    }

    override fun onAdLoadError(message: String?) {
        dispatchError(mintegralError("Error during ad load", message))
        destroy()
    }

    override fun onLoggingImpression(adSourceType: Int) {
        ad.trackEvent(AdEvent.IMPRESSION)
        dispatchAdEvent(AdEvent.IMPRESSION)
    }

    override fun destroy() {
        if (state == AdState.DESTROYED) return
        dispatchAdEvent(AdEvent.DESTROYED)
        handler.bidRelease()
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
