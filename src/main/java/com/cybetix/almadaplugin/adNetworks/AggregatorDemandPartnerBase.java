/*
 * Base for demand partners added to Nimbus requests. Initialise stores the aggregator config for
 * subclasses and logs the partner's name. Each subclass then adds itself to banner, interstitial
 * and rewarded requests.
 */
package com.cybetix.almadaplugin.adNetworks;

import com.valtator.request.NimbusRequest;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

public abstract class AggregatorDemandPartnerBase
{
    /**
     * Stays null until Initialise is called.
     */
    protected AggregatorInitConfig m_aggregatorInitConfig;

    public void Initialise(AggregatorInitConfig initConfig)
    {
        m_aggregatorInitConfig = initConfig;

        AlmadaLogger.getInstance().log("[ALMADA] [NIMBUS] [" + GetDemandPartnerName() + "] Demand Partner Initialised ");
    }

    public abstract String GetDemandPartnerName(); //Name of the demand partner, used in log output
    public abstract void AddBannerDemandPartnerToRequest(NimbusRequest nimbusRequest);
    public abstract void AddInterstitialDemandPartnerToRequest(NimbusRequest nimbusRequest);
    public abstract void AddRewardDemandPartnerToRequest(NimbusRequest nimbusRequest);
}
