/*
 * Adds Mintegral demand to Nimbus requests once both the app id and the app key are present.
 * Initialise hands both credentials to MintegralDemandProvider. Each ad-format hook then calls the
 * same withMintegral helper with that format's own placement from m_aggregatorInitConfig.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.MintegralDemandProvider;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusRequestMintegral;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class MintegralNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "mintegral";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {

        // Both credentials are required: if either is null or empty, the method logs and returns
        // before the base initialisation or the provider setup runs.
        if(init_config.appId==null || init_config.appId.isEmpty() || init_config.appKey==null || init_config.appKey.isEmpty()) {
            AlmadaLogger.getInstance().log("[ALMADA] [NINMBUS] ["+GetDemandPartnerName()+"] failed To Initialise: App Key Null");
            return;
        }

        super.Initialise(init_config);

        MintegralDemandProvider.initialize(init_config.appId, init_config.appKey);

    }

    @Override
    public void AddInterstitialDemandPartnerToRequest(NimbusRequest request)
    {
        // The same helper serves every format; only the placement field differs between
        // interstitial, rewarded and banner.
        NimbusRequestMintegral.withMintegral(request, m_aggregatorInitConfig.interstitialPlacement);
    }

    @Override
    public void AddRewardDemandPartnerToRequest(NimbusRequest request)
    {
        NimbusRequestMintegral.withMintegral(request, m_aggregatorInitConfig.rewardedPlacement);
    }

    @Override
    public void AddBannerDemandPartnerToRequest(NimbusRequest request) {

        NimbusRequestMintegral.withMintegral(request, m_aggregatorInitConfig.bannerPlacement);
    }
}
