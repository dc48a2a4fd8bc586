/*
 * Registers MobileFuse as a named Nimbus demand partner with base initialisation only. All three
 * request hooks are empty, so it attaches no MobileFuse data to any request.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.NimbusRequest;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class MobileFuseNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "mobile_fuse";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {
        super.Initialise(init_config);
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
