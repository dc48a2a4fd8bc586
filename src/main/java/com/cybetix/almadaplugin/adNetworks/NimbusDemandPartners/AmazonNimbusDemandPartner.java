/*
 * Adds Amazon APS demand to Nimbus requests. Initialise registers the Amazon SDK and sets its
 * MRAID, OMID, logging and test options. The interstitial and banner hooks then start an APS ad
 * load for the configured slot. Each successful response is attached to the Nimbus request
 * afterwards, inside a callback. Rewarded requests get no Amazon demand.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.ApsExtension;
import com.valtator.request.NimbusRequest;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class AmazonNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "amazon";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {

        // Without an app id, neither the base initialisation nor the Amazon registration runs, and
        // only a log line records it.
        if(init_config.appId==null || init_config.appId.isEmpty()) {
            AlmadaLogger.getInstance().log("[ALMADA] [NINMBUS] ["+GetDemandPartnerName()+"] failed To Initialise: App Key Null");
            return;
        }

        super.Initialise(init_config);

        // Registration comes before the MRAID, OMID and test settings, which are all applied
        // through the same AdRegistration class.
        AdRegistration.getInstance(init_config.appId, init_config.unityActivity);
        // Advertises MRAID 1.0 through 3.0; the CUSTOM policy below is what applies this list.
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});

        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

        // Pass the OMID Partner Name and Version name
        AdRegistration.addCustomAttribute("omidPartnerName", "Valtator");
        AdRegistration.addCustomAttribute("omidPartnerVersion", "2.35.2");
        // Logging and test ads both follow the manager's test-mode flag, so a production build
        // must leave IsTestMode false.
        AdRegistration.enableLogging(AdNetworksManager.getInstance().IsTestMode);
        AdRegistration.enableTesting(AdNetworksManager.getInstance().IsTestMode);

    }

    @Override
    public void AddInterstitialDemandPartnerToRequest(NimbusRequest request)
    {
        PreloadAdForAdUnit(m_aggregatorInitConfig.interstitialPlacement, "interstitial", request);
    }

    @Override
    public void AddBannerDemandPartnerToRequest(NimbusRequest request)
    {
        PreloadAdForAdUnit(m_aggregatorInitConfig.bannerPlacement, "banner", request);
    }

    /**
     * Loading is callback-driven: the APS response is attached to the request only in onSuccess. A
     * failure only logs, which leaves the request without Amazon demand.
     */
    private void PreloadAdForAdUnit(String slotUUID, String adType, NimbusRequest request) {

        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.NIMBUS);
        DTBAdRequest loader = new DTBAdRequest(adNetworkInfo);
        AlmadaLogger.getInstance().log("[AMAZON] try loading ad for UUID: " + slotUUID);

        // Only the exact string "banner" selects the fixed 320x50 size; any other adType, such as
        // "interstitial", gets the interstitial size.
        if(adType.equals("banner")) {
            loader.setSizes(new DTBAdSize(320, 50, slotUUID));
        } else {
            loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotUUID));
        }



        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Reads the slot UUID back from the first size of the failing loader, which is the
                // single size set above.
                AlmadaLogger.getInstance().log(
                        "[AMAZON] Failed to load the ad "
                                + adError.getAdLoader().getAdSizes().get(0).getSlotUUID()
                                + ". Error:" + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {

                AlmadaLogger.getInstance().log("[AMAZON] On Ad Loaded " + slotUUID);
                ApsExtension.addApsResponse(request, dtbAdResponse);

            }

        });
    }

    /**
     * Left empty, so rewarded Nimbus requests carry no Amazon bid.
     */
    @Override
    public void AddRewardDemandPartnerToRequest(NimbusRequest request) {

    }
}
