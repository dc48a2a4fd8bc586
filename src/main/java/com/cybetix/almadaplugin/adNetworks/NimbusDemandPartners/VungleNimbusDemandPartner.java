/*
 * Sets up the Vungle provider for Nimbus auctions. Initialise needs a non-empty app id, which is
 * passed alone to VungleDemandProvider without the activity. All three request hooks are empty, so
 * nothing Vungle-specific is added to requests here.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.NimbusRequest;
import com.valtator.request.VungleDemandProvider;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class VungleNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "vungle";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {

        // A null or empty app id logs and returns early, so neither the base nor the provider is
        // initialised.
        if(init_config.appId==null || init_config.appId.isEmpty()) {
            AlmadaLogger.getInstance().log("[ALMADA] [NINMBUS] ["+GetDemandPartnerName()+"] failed To Initialise: App Key Null");
            return;
        }

        super.Initialise(init_config);
        VungleDemandProvider.initialize(init_config.appId);

    }

    @Override
    public void AddInterstitialDemandPartnerToRequest(NimbusRequest request)
    {

    }

    @Override
    public void AddRewardDemandPartnerToRequest(NimbusRequest request)
    {

    }

    @Override
    public void AddBannerDemandPartnerToRequest(NimbusRequest request) {

    }
}
