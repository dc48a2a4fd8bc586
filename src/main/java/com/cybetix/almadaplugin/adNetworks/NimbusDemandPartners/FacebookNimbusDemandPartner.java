/*
 * Sets up the Facebook Audience Network provider for Nimbus auctions. Initialise passes the
 * activity and app id straight to FANDemandProvider and ties forced test ads to the manager's
 * test-mode flag. All three request hooks are empty, so this class adds nothing per request.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.FANDemandProvider;
import com.valtator.request.NimbusRequest;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class FacebookNimbusDemandPartner extends AggregatorDemandPartnerBase {

    @Override
    public String GetDemandPartnerName() {
        return "facebook";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {
        // Unlike the Amazon, Mintegral, Unity and Vungle partners, no app id check runs before
        // this call.
        super.Initialise(init_config);

        FANDemandProvider.initialize(init_config.unityActivity, init_config.appId);
        FANDemandProvider.forceTestAd = AdNetworksManager.getInstance().IsTestMode;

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
