/*
 * Sets up the Unity Ads provider for Nimbus auctions. Initialise needs a non-empty app id and
 * passes it with the activity to UnityDemandProvider. All three request hooks are empty, so this
 * class adds no per-request data.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.NimbusRequest;
import com.valtator.request.UnityDemandProvider;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class UnityNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "unity_ads";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {

        // A missing or empty app id logs and returns, which skips both the base initialisation and
        // the provider setup.
        if(init_config.appId==null || init_config.appId.isEmpty()) {
            AlmadaLogger.getInstance().log("[ALMADA] [NINMBUS] ["+GetDemandPartnerName()+"] failed To Initialise: App Key Null");
            return;
        }

        super.Initialise(init_config);

        UnityDemandProvider.initialize(init_config.unityActivity, init_config.appId);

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
