/*
 * Collects start-up results from each ad network, builds per-ad-unit placement lists from the app
 * init response, and decides when to send the first ad requests and report init success. Success
 * callbacks record the network and add one AdNetworkData per ad unit it serves to
 * adUnitToPlacements. They then either finish init at once, when every network is ready with
 * bidder tokens, or start a single fallback timer on the main looper. Failure callbacks finish
 * init only when no timer exists and every network has answered. The onAdNetworksInitialised flag
 * lets the finishing step run at most once, whichever path reaches it first.
 */
package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.ArrayList;
import java.util.List;

public class AdNetworkInitialisationManager extends AdNetworkInitialisationManagerBase {
    public AdNetworkInitialisationManager(AppInitResponseData appInitResponseData, AdNetworksManager adNetworksManager, AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks initCallback, ImageView bannerParent, Activity activity, ConsentManager consentManager, CompetitorBidFloorController competitorBidFloorController) {
        super(appInitResponseData, adNetworksManager, initCallback, bannerParent, activity, consentManager, competitorBidFloorController);
    }

    /**
     * Repeated callbacks for a network already recorded, or for a network whose object is missing
     * or not initialised, change nothing, so only the first valid success counts toward
     * networksInitialised.
     */
    @Override
    public void adNetworkInitialised(String adNetworkName) {
        BaseAdNetwork adNetwork = this.adNetworkNameToAdNetwork.get(adNetworkName);
        AlmadaLogger.getInstance().log("[ALMADA] adNetworkInitialised: "+adNetworkName+" Initialised: "+(adNetwork != null && adNetwork.isInitialised()));
        if (adNetwork != null && adNetwork.isInitialised() && !this.adNetworksInitialised.containsKey(adNetworkName)) {
            this.adNetworksInitialised.put(adNetworkName, adNetwork);
            // A network that failed earlier and then succeeded leaves the failed map, so the
            // failure path's sum of both map sizes does not count it twice.
            if (this.adNetworksWithFailedInitialisation.containsKey(adNetworkName)) {
                this.adNetworksWithFailedInitialisation.remove(adNetworkName);
            }
            int n = this.appInitResponseData.ad_networks.size();
            // networksInitialised counts distinct successful networks, and areAllNetworksReady
            // compares it with the number of networks in the init response.
            this.networksInitialised++;
            for (int i = 0; i < n; ++i) {
                AppInitResponseData.AdNetwork adNetworkResponseData = this.appInitResponseData.ad_networks.get(i);
                // Only response entries whose ad_network_id matches this network add placements.
                if (!adNetworkResponseData.ad_network_id.equals(adNetworkName)) continue;
                List<AppInitResponseData.AdUnit> adUnits = adNetworkResponseData.ad_units;
                for (int j = 0; j < adUnits.size(); ++j) {
                    AppInitResponseData.AdUnit adUnit = adUnits.get(j);
                    // add the placement Ids to the AdNetworkData
                    AdNetworkData adNetworkData = new AdNetworkData();
                    adNetworkData.userId = UtilityClass.getInstance().userId;
                    adNetworkData.adNetworkId = adNetworkName;
                    adNetworkData.adUnitId = adUnit.id;
                    adNetworkData.appId = this.appInitResponseData.id;
                    adNetworkData.adType = adUnit.ad_type;
                    adNetworkData.preloadedAds = adNetwork.getPreloadedAds();
                    adNetworkData.adNetworkFactory = adNetwork;
                    // The list for an ad unit is shared by every network serving that unit, so the
                    // first network to reach the unit creates it and later networks append to it.
                    if (!this.adUnitToPlacements.containsKey(adUnit.id)) {
                        ArrayList<AdNetworkData> placements = new ArrayList<>();
                        this.adUnitToPlacements.put(adUnit.id, placements);
                    }

                    // Each bidding config adds one placement config carrying the network's bidder
                    // token for that placement id as it stands at this call.
                    for (int k = 0; k < adUnit.bidding_placements_configs.size(); ++k) {
                        AppInitResponseData.BiddingPlacementsConfigs configs = adUnit.bidding_placements_configs.get(k);
                        adNetworkData.createPlacementConfig(configs.GetPlacementId(), configs.GetUnitId(), adNetwork.getBidderToken(configs.GetPlacementId()));
                    }

                    this.adUnitToPlacements.get(adUnit.id).add(adNetworkData);

                }
            }
            // When not every network is ready, init waits for the first timer or for a later
            // success that finds all networks ready.
            if (this.areAllNetworksReady()) {
                this.doAdsRequestAndInitCallbacks(true);
            } else if (this.initDelayHandler == null) {
                // The configured timeout is in seconds, so 5 gives 5000 ms, and 0 falls back to
                // INIT_TIME_OUT, used as milliseconds.
                int initTimeout = this.appInitResponseData.ad_networks_init_timeout*1000;
                if(initTimeout==0)
                    initTimeout = INIT_TIME_OUT;

                this.initDelayHandler = new Handler(Looper.getMainLooper());
                this.initDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAdsRequestAndInitCallbacks(false);
                    }
                }, initTimeout);
            }
        }
    }

    /**
     * Records the failed network by name, storing whatever adNetworksInitialised holds for that
     * name; the count below uses only the map sizes.
     */
    @Override
    public void adNetworkFailedToInitialise(String adNetworkName, String reason) {
        AlmadaLogger.getInstance().log("[ALMADA] adNetwork Failed to Initialise: " + adNetworkName+ " Error: "+reason);
        if (!this.adNetworksWithFailedInitialisation.containsKey(adNetworkName)) {
            this.adNetworksWithFailedInitialisation.put(adNetworkName, this.adNetworksInitialised.get(adNetworkName));
        }
        // With no success there is no fallback timer: once every network has answered, init goes on.
        if (this.initDelayHandler == null && this.adNetworksInitialised.size() + this.adNetworksWithFailedInitialisation.size() >= this.appInitResponseData.ad_networks.size()) {
            // Example: with three networks in the response and all three failing, 0 + 3 >= 3
            // finishes init with false.
            this.doAdsRequestAndInitCallbacks(false);
        }
    }

    /**
     * Returns true only when as many networks have succeeded as the init response lists, and each
     * initialised network has no bidding config on its first ad unit, or has a non-empty bidder
     * token for that unit's first placement, or is named amazon. Only that first placement is
     * checked for each network.
     */
    private boolean areAllNetworksReady() {
        if (this.networksInitialised >= this.appInitResponseData.ad_networks.size()) {
            for (BaseAdNetwork initialisedNetwork : this.adNetworksInitialised.values()) {
                if (initialisedNetwork != null&& initialisedNetwork.getAdUnits()!=null && !initialisedNetwork.getAdUnits().isEmpty() && ((AppInitResponseData.AdUnit) initialisedNetwork.getAdUnits().get(0)).bidding_placements_configs!=null)
                {
                    if(!((AppInitResponseData.AdUnit) initialisedNetwork.getAdUnits().get(0)).bidding_placements_configs.isEmpty())
                    {
                        String placementId = ((AppInitResponseData.AdUnit) initialisedNetwork.getAdUnits().get(0)).bidding_placements_configs.get(0).GetPlacementId();
                        if((initialisedNetwork.getBidderToken(placementId) != null && !initialisedNetwork.getBidderToken(placementId).isEmpty())||initialisedNetwork.getAdNetworkName().equals("amazon"))
                        {

                        }
                        else
                        {
                            // One network still without a token leaves init to a later network's
                            // success callback or to the fallback timer.
                            return false;
                        }
                    }
                }
                else {
                    // A network without ad units or bidding configs has no token to wait for; the
                    // scan goes on with the remaining networks.
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing without an init callback, so the flag stays unset in that case.
     */
    private void doAdsRequestAndInitCallbacks(boolean areAllNetworksInitialised) {
        if (this.initCallback != null && !this.onAdNetworksInitialised) {
            if(areAllNetworksInitialised)
            {
                AlmadaLogger.getInstance().log("[ALMADA] All Networks Ready, Initialising system");
            }
            // The flag is set before any request, so a timer firing later or a re-entrant call
            // returns at once.
            this.onAdNetworksInitialised = true;
            List<String> uniqueAdUnitIds = new ArrayList<>();
            for(int i=0;i<this.appInitResponseData.ad_networks.size();i++)
            {
                for(int j=0;j<this.appInitResponseData.ad_networks.get(i).ad_units.size();j++)
                {
                    // Ids keep their order of first appearance. Example: units A (banner) and B
                    // (interstitial), each served by two networks, give [A] when
                    // sendAdsRequestOnInit is false and [A, B] when it is true.
                    if(!uniqueAdUnitIds.contains(this.appInitResponseData.ad_networks.get(i).ad_units.get(j).id)&&(this.appInitResponseData.ad_networks.get(i).ad_units.get(j).ad_type.equals("banner")||sendAdsRequestOnInit))
                    {
                        uniqueAdUnitIds.add(this.appInitResponseData.ad_networks.get(i).ad_units.get(j).id);
                    }
                }
            }
            for(int i=0;i<uniqueAdUnitIds.size();i++)
            {
                AlmadaLogger.getInstance().log("[ALMADA] all Ad networks Initialised Doing Ads Request: " + uniqueAdUnitIds.get(i));
                this.adsRequestManager.doAdRequest(uniqueAdUnitIds.get(i),competitorBidFloorController);

            }

            // The success callback fires after every request is issued, whether or not all
            // networks were ready, and always receives null.
            this.initCallback.onAdUnitResponseSuccess(null);
        }
    }

    @Override
    public void onAdRequestSuccess(AdResponseData response, String adUnitId) {
        // The unit's placements are updated from the response before its waterfall is stored.
        this.setDataToAdUnitsPlacements(response, adUnitId);
        // The waterfall is stored per ad unit id, so the latest response for a unit replaces the
        // earlier one.
        this.currentResponseWaterfall.put(adUnitId,response.waterfall);
    }

    /**
     * A failed request changes no state held here, so any waterfall stored earlier for the unit
     * stays in place.
     */
    @Override
    public void onAdRequestFailure(String errorMessage, String adUnitId) {
    }

}
