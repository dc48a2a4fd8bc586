/*
 * Adds AdMob as a demand partner to Nimbus requests. Each ad-format hook passes that format's
 * placement from the inherited m_aggregatorInitConfig to the matching AdMob helper. Initialise
 * only defers to the base, so unlike several other partners, no app id check guards it.
 */
package com.cybetix.almadaplugin.adNetworks.NimbusDemandPartners;

import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusRequestsAdMob;
import com.cybetix.almadaplugin.adNetworks.AggregatorDemandPartnerBase;
import com.cybetix.almadaplugin.adNetworks.AggregatorInitConfig;

public class AdmobNimbusDemandPartner extends AggregatorDemandPartnerBase{
    @Override
    public String GetDemandPartnerName() {
        return "google_ad_mob";
    }

    @Override
    public void Initialise(AggregatorInitConfig init_config) {
        super.Initialise(init_config);
    }


    @Override
    public void AddInterstitialDemandPartnerToRequest(NimbusRequest request)
    {
        // The rewarded and banner hooks below follow the same pattern, each with its own placement
        // field.
        NimbusRequestsAdMob.withAdMobInterstitial(request, m_aggregatorInitConfig.interstitialPlacement);
    }

    @Override
    public void AddRewardDemandPartnerToRequest(NimbusRequest request)
    {
        NimbusRequestsAdMob.withAdMobRewarded(request, m_aggregatorInitConfig.rewardedPlacement);
    }

    @Override
    public void AddBannerDemandPartnerToRequest(NimbusRequest request) {

        NimbusRequestsAdMob.withAdMobBanner(request, m_aggregatorInitConfig.bannerPlacement);
    }
}
