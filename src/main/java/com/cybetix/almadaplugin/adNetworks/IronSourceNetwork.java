/*
 * Connects the ironSource demand-only SDK to the BaseAdNetwork contract. The base class's loaders
 * decide when to load and show, and this class passes each SDK event back to them. init starts the
 * SDK for interstitial, rewarded and banner formats and reports success or failure through the
 * base class's initialisation hooks. Interstitial and rewarded events arrive on this object, which
 * is registered as the SDK's listener just before each load. Banners get their own listener on
 * each load and live in bannerAdLoader.adWaterfallObject, which is null when no banner exists.
 * Every banner method checks that field before acting.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.ironsourceads.IronSourceAds;

import java.util.Arrays;
import java.util.List;

/**
 * The third type argument is the banner object type kept in bannerAdLoader.adWaterfallObject; the
 * two Void arguments mean no ad object is stored for the other slots.
 */
public class IronSourceNetwork extends BaseAdNetwork<Void, Void, ISDemandOnlyBannerLayout>
        implements ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {
    @Override
    public void init(Activity activity, String appId, String appKey)
    {
        // Runs before the SDK is started because the SDK call below reads unityActivity.
        super.init(activity, appId, appKey);

        // Only appKey reaches the SDK; appId is passed to the base class but plays no part in
        // ironSource initialisation.
        InitRequest request = new InitRequest
                .Builder(appKey)
                .withLegacyAdFormats(getAdFormatsToInitialize())
                .build();

        // Initialisation is asynchronous, so isInitialised() stays false until onInitSuccess runs.
        // Consent set in the meantime is only stored by setUserConsent and is pushed from the
        // success callback.
        IronSourceAds.init(this.unityActivity.getApplicationContext(), request, new InitListener() {
            @Override
            public void onInitSuccess() {
                // Marks the network initialised in the base class, so later setUserConsent calls
                // go straight to the SDK.
                onAdNetworkInitialised();
                AlmadaLogger.getInstance().log("[IRONSOURCE] Initialised SDK, appId: " + appKey);

                // Set consent to adNetwork if the user has given their consent to network before the network was initialised
                if(consentString != null)
                    IronSource.setConsent(userConsented);
            }

            @Override
            public void onInitFailed(IronSourceError error) {
                // On failure the network is never marked initialised, so setUserConsent keeps
                // returning early.
                onAdNetworkFailedToInitialise(error.getErrorMessage());
                AlmadaLogger.getInstance().log("[IRONSOURCE] Failed to initialise with error: " + error.getErrorMessage());
            }
        });

        // Initialise adNetwork to user's consent
        if(this.consentString != null)
            IronSource.setConsent(this.userConsented);
    }

    @Override
    public void setUserConsent(boolean userConsented, String consentString)
    {
        super.setUserConsent(userConsented, consentString);
        // Before initialisation the values are only stored by super. onInitSuccess applies them
        // later, provided the consent string is non-null.
        if(!this.isInitialised())
            return;

        IronSource.setConsent(userConsented);
    }

    @Override
    public void setBannersVisible(boolean isVisible)
    {
        // A banner that was never loaded, or was already destroyed, leaves this field null, so the
        // call is then a no-op.
        if(bannerAdLoader.adWaterfallObject == null)
            return;

        // INVISIBLE hides the banner but keeps its layout space; for example, false hides it in
        // place and true shows it again without reloading.
        bannerAdLoader.adWaterfallObject.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void destroyBanner()
    {
        // Makes destroyBanner safe to call twice; the second call finds null and returns.
        if(bannerAdLoader.adWaterfallObject == null)
            return;

        // The listener is detached before destroying, so no load or show events reach this class
        // for a banner that is being torn down.
        bannerAdLoader.adWaterfallObject.setBannerDemandOnlyListener(null);
        // The SDK identifies the banner by the placement of the current waterfall entry, not by
        // the layout object.
        IronSource.destroyISDemandOnlyBanner(bannerAdLoader.adInfoWaterfall.placement);
        // Clearing the field turns setBannersVisible and addBannerToView into no-ops until
        // loadBannerAd creates a new layout.
        bannerAdLoader.adWaterfallObject = null;
    }

    @Override
    protected void addBannerToView()
    {
        if(bannerAdLoader.adWaterfallObject == null)
            return;

        View bannerView = bannerAdLoader.adWaterfallObject.getBannerView();
        // Android refuses to add a view that already has a parent. The view is detached first so
        // that adding it again after a reload does not throw.
        if(bannerView.getParent() != null && bannerView.getParent() instanceof ViewGroup)
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);

        // The 320 by 50 size matches ISBannerSize.BANNER and is converted to device pixels. The
        // banner is anchored at the bottom centre of the activity's content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UtilityClass.sizeToDevicePixels(unityActivity, 320),
                UtilityClass.sizeToDevicePixels(unityActivity, 50),
                Gravity.CENTER | Gravity.BOTTOM);
        unityActivity.addContentView(bannerView, layoutParams);
    }

    @Override
    protected void loadInterstitialAd(AdResponseData.Waterfall waterfall)
    {
        // The listener is global in the SDK and is set again on every load, so this object
        // receives the events for whichever interstitial was loaded last.
        SetInterstitialListener();
        // The waterfall entry's config id is the ironSource instance id; the same string is later
        // passed to showInterstitialAd as the placement.
        IronSource.loadISDemandOnlyInterstitial(unityActivity, waterfall.config.GetId());
    }

    @Override
    protected void loadRewardedAd(AdResponseData.Waterfall waterfall)
    {
        SetRewardedListener();
        IronSource.loadISDemandOnlyRewardedVideo(unityActivity, waterfall.config.GetId());
    }

    @Override
    protected void loadBannerAd(AdResponseData.Waterfall waterfall)
    {
        // Each load creates a new layout and stores it before the listener and load call below use
        // it.
        bannerAdLoader.adWaterfallObject = IronSource.createBannerForDemandOnly(unityActivity, ISBannerSize.BANNER);
        bannerAdLoader.adWaterfallObject.setBannerDemandOnlyListener(new ISDemandOnlyBannerListener() {
            /**
             * This method is invoked when the banner is loaded successfully.
             *
             * @param instanceId - ID of the banner instance.
             */
            @Override
            public void onBannerAdLoaded(String instanceId) {
                AlmadaLogger.getInstance().log("[IRONSOURCE] Banner ad loaded");
                if(bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdLoaded(bannerAdLoader.adInfoWaterfall);

                // The banner is attached only once the SDK reports it loaded, after the loaded
                // callback has fired.
                addBannerToView();
            }

            /**
             *
             * This method is invoked when the banner has failed to load.
             *
             * @param instanceId - ID of the banner instance.
             * @param ironSourceError - error an ironSourceError object that represents the reason of the error
             */
            @Override
            public void onBannerAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                AlmadaLogger.getInstance().log("[IRONSOURCE] Banner ad failed to load " + ironSourceError.getErrorMessage());
                if(bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdFailedToLoad(bannerAdLoader.adInfoWaterfall, false, ironSourceError.getErrorMessage());

                // A failed banner is destroyed at once, so the null check in the other banner
                // methods sees no banner afterwards.
                destroyBanner();
            }

            @Override
            public void onBannerAdShown(String instanceId) {
                AlmadaLogger.getInstance().log("[IRONSOURCE] Banner ad shown");
                if(bannerAdLoader.bannerAdCallbacks != null) {
                    // Showing and impression are reported together because the SDK provides no
                    // separate impression event here.
                    bannerAdLoader.bannerAdCallbacks.onBannerAdDidShow(bannerAdLoader.adInfoWaterfall);
                    bannerAdLoader.bannerAdCallbacks.onBannerAdImpressionDataLoaded(bannerAdLoader.adInfoWaterfall);
                }
            }

            @Override
            public void onBannerAdClicked(String instanceId) {
                AlmadaLogger.getInstance().log("[IRONSOURCE] Banner ad clicked");
                if(bannerAdLoader.bannerAdCallbacks != null)
                    bannerAdLoader.bannerAdCallbacks.onBannerAdClicked(bannerAdLoader.adInfoWaterfall);
            }

            // Leaving the application is not passed on to the loader callbacks.
            @Override
            public void onBannerAdLeftApplication(String instanceId) {
            }
        });
        // The load is keyed by the config id, while destroyBanner uses adInfoWaterfall.placement.
        // Both must refer to the same instance for the destroy to match the load.
        IronSource.loadISDemandOnlyBanner(unityActivity, bannerAdLoader.adWaterfallObject, waterfall.config.GetId());
    }

    @Override
    protected void showInterstitialAd(String placement)
    {
        // The placement string is passed through unchanged as the demand-only instance id.
        IronSource.showISDemandOnlyInterstitial(placement);
    }

    @Override
    protected void showRewardedAd(String placement)
    {
        IronSource.showISDemandOnlyRewardedVideo(placement);
    }

    /**
     * Sets which legacy formats the SDK prepares at init; all three formats this class loads are
     * listed.
     */
    private List<IronSourceAds.AdFormat> getAdFormatsToInitialize() {
        return Arrays.asList(
                IronSourceAds.AdFormat.INTERSTITIAL,
                IronSourceAds.AdFormat.REWARDED,
                IronSourceAds.AdFormat.BANNER
        );
    }

    private void SetInterstitialListener()
    {
        IronSource.setISDemandOnlyInterstitialListener(this);
    }

    private void SetRewardedListener()
    {
        IronSource.setISDemandOnlyRewardedVideoListener(this);
    }

    /**
     * Interstitial
     */
    @Override
    public void onInterstitialAdReady(String instanceId)
    {
        // The instanceId argument is not used. The event is attributed to whatever waterfall entry
        // the interstitial loader currently holds.
        AlmadaLogger.getInstance().log("[IRONSOURCE] Interstitial ad loaded");
        if(interstitialAdLoader.interstitialAdCallbacks != null)
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialLoaded(interstitialAdLoader.adInfoWaterfall);
    }

    @Override
    public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error)
    {
        // The error object itself is logged, while the loader receives only its message. The false
        // flag matches the one used by the other load failures here.
        AlmadaLogger.getInstance().log("[IRONSOURCE] Interstitial ad failed to load " + error);
        if(interstitialAdLoader.interstitialAdCallbacks != null)
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToLoad(interstitialAdLoader.adInfoWaterfall, false, error.getErrorMessage());
    }

    @Override
    public void onInterstitialAdOpened(String instanceId)
    {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Interstitial ad Shown");
        // Every callback here checks for null, because the loader may have no callbacks attached
        // when the SDK fires the event.
        if(interstitialAdLoader.interstitialAdCallbacks != null) {
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialDidShow(interstitialAdLoader.adInfoWaterfall);
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialImpressionDataLoaded(interstitialAdLoader.adInfoWaterfall);
        }
    }

    @Override
    public void onInterstitialAdClosed(String instanceId)
    {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Interstitial ad closed");
        if(interstitialAdLoader.interstitialAdCallbacks != null)
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialClosed(interstitialAdLoader.adInfoWaterfall);
    }

    @Override
    public void onInterstitialAdShowFailed(String instanceId, IronSourceError error)
    {
        AlmadaLogger.getInstance().log("[IRONSOURCE]  interstitial ad show failed");
        if(interstitialAdLoader.interstitialAdCallbacks != null)
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialFailedToShow(interstitialAdLoader.adInfoWaterfall, error.getErrorMessage());
    }

    @Override
    public void onInterstitialAdClicked(String instanceId)
    {
        AlmadaLogger.getInstance().log("[IRONSOURCE] clicked interstitial ad");
        if(interstitialAdLoader.interstitialAdCallbacks != null)
            interstitialAdLoader.interstitialAdCallbacks.onInterstitialClicked(interstitialAdLoader.adInfoWaterfall);
    }

    /**
     * Rewarded
     */
    @Override
    public void onRewardedVideoAdOpened(String instanceId) {
        // Rewarded events also ignore instanceId and report through
        // rewardedAdLoader.adInfoWaterfall.
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rv ad shown");
        if(rewardedAdLoader.rewardedAdCallbacks != null) {
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidShow(rewardedAdLoader.adInfoWaterfall);
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdImpressionDataLoaded(rewardedAdLoader.adInfoWaterfall);
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rv ad failed to show: " + ironSourceError.getErrorMessage());
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToShow(rewardedAdLoader.adInfoWaterfall, ironSourceError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(String instanceId) {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rv ad clicked");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdClicked(rewardedAdLoader.adInfoWaterfall);
    }

    @Override
    public void onRewardedVideoAdRewarded(String instanceId) {
        // A reward is reported separately from the close, so the loader may receive it before or
        // after onRewardedAdDidClose depending on the order the SDK fires them.
        AlmadaLogger.getInstance().log("[IRONSOURCE] RewardUser");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardUser(rewardedAdLoader.adInfoWaterfall);
    }

    @Override
    public void onRewardedVideoAdClosed(String instanceId) {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rv ad closed");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdDidClose(rewardedAdLoader.adInfoWaterfall);
    }

    @Override
    public void onRewardedVideoAdLoadSuccess(String instanceId) {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rewarded ad loaded");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdLoaded(rewardedAdLoader.adInfoWaterfall);
    }

    @Override
    public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error) {
        AlmadaLogger.getInstance().log("[IRONSOURCE] Rewarded ad failed to load ");
        if(rewardedAdLoader.rewardedAdCallbacks != null)
            rewardedAdLoader.rewardedAdCallbacks.onRewardedAdFailedToLoad(rewardedAdLoader.adInfoWaterfall, false, error.getErrorMessage());
    }

    // SDK Version
    @Override
    public String getSDKVersion()
    {
        // The version is read from the SDK at run time.
        return IronSourceUtils.getSDKVersion();
    }
}
