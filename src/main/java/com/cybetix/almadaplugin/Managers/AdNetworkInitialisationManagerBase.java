/*
 * Starts the configured ad network SDKs from the app init response and answers per-ad-unit
 * configuration queries by scanning that response. The constructor keeps the shared collaborators
 * and registers this instance with AdsRequestManager for ads responses. initialise must run before
 * the per-ad-unit network cache or the cache limits are used, because it creates the cache and
 * stores the CacheManager. It starts networks in the server's priority order, then any remaining
 * configured networks. Each started network gets this object as its initialisation listener, and
 * subclasses handle the success and failure callbacks. Most getters walk ad_networks or
 * adUnitToPlacements linearly and fall back to a fixed default when nothing matches.
 */
package com.cybetix.almadaplugin.Managers;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import com.cybetix.almadaplugin.AdUnitsInit.AlmadaAdUnitsInitRequest;
import com.cybetix.almadaplugin.AdsRequestAdNetworkContainers.AlmadaAdsHTTPRequestBase;
import com.cybetix.almadaplugin.Callbacks.IAdNetworkInitialisationCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaBannerAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaInterstitialAdCallbacks;
import com.cybetix.almadaplugin.Callbacks.IAlmadaRewardedAdCallbacks;
import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData.AdNetwork;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData.AdUnit;
import com.cybetix.almadaplugin.InitRequest.AppInitResponseData.AggregatorManagedNetworkAppConfig;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.adNetworks.AmazonNetwork;
import com.cybetix.almadaplugin.adNetworks.AppLovinNetwork;
import com.cybetix.almadaplugin.adNetworks.AppicAdsNetwork;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;
import com.cybetix.almadaplugin.adNetworks.BidMachineNetwork;
import com.cybetix.almadaplugin.adNetworks.ChartBoostNetwork;
import com.cybetix.almadaplugin.adNetworks.FacebookNetwork;
import com.cybetix.almadaplugin.adNetworks.FyberNetwork;
import com.cybetix.almadaplugin.adNetworks.GoogleAdManagerNetwork;
import com.cybetix.almadaplugin.adNetworks.GoogleAdMobNetwork;
import com.cybetix.almadaplugin.adNetworks.InMobiNetwork;
import com.cybetix.almadaplugin.adNetworks.IronSourceNetwork;
import com.cybetix.almadaplugin.adNetworks.MintegralNetwork;
import com.cybetix.almadaplugin.adNetworks.MolocoNetwork;
import com.cybetix.almadaplugin.adNetworks.NeftaNetwork;
import com.cybetix.almadaplugin.adNetworks.NimbusAdNetwork;
import com.cybetix.almadaplugin.adNetworks.PangleNetwork;
import com.cybetix.almadaplugin.adNetworks.SmaatoNetwork;
import com.cybetix.almadaplugin.adNetworks.UnityAdsNetwork;
import com.cybetix.almadaplugin.adNetworks.VungleNetwork;
import com.cybetix.almadaplugin.adNetworks.YSOAdNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AdNetworkInitialisationManagerBase implements IAdNetworkInitialisationCallbacks, AlmadaAdsHTTPRequestBase.IAdsResponseCallbacks {
    protected final int INIT_TIME_OUT = 16000;
    /**
     * Read by getAdNetworkByName, getAdNetworksInitialised and setAdNetworkPreloadedAds; this
     * class itself never adds entries.
     */
    protected Map<String, BaseAdNetwork> adNetworksInitialised = new HashMap<>();
    protected int networksInitialised = 0;
    protected Handler initDelayHandler = null;
    /**
     * Maps the ad_network_id strings used in the init response to one network instance each. A
     * configured id without a key here is silently never started. The callback setters further
     * down also act on every instance in this map, whether or not it was started.
     */
    protected HashMap<String, BaseAdNetwork> adNetworkNameToAdNetwork = new HashMap<String, BaseAdNetwork>() {{
        put("vungle", new VungleNetwork());
        put("amazon", new AmazonNetwork());
        put("smaato", new SmaatoNetwork());
        put("mintegral", new MintegralNetwork());
        put("google_ad_mob", new GoogleAdMobNetwork());
        put("yso", new YSOAdNetwork());
        put("google_ad_manager", new GoogleAdManagerNetwork());
        put("chartboost", new ChartBoostNetwork());
        put("applovin", new AppLovinNetwork());
        put("pangle", new PangleNetwork());
        put("ironsource", new IronSourceNetwork());
        put("unity_ads", new UnityAdsNetwork());
        put("inmobi", new InMobiNetwork());
        put("appicad", new AppicAdsNetwork());
        put("digital_turbine", new FyberNetwork());
        put("facebook", new FacebookNetwork());
        put("nefta", new NeftaNetwork());
        put("bidmachine", new BidMachineNetwork());
        put("nimbus", new NimbusAdNetwork());
        put("moloco", new MolocoNetwork());
    }};
    protected AdsRequestManager adsRequestManager;
    protected boolean onAdNetworksInitialised;
    protected AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks initCallback;
    protected Map<String, BaseAdNetwork> adNetworksWithFailedInitialisation;
    /**
     * Lazy per-ad-unit cache of network ids, filled by getAllAdNetworksConfiguredForAdUnit and
     * replaced with an empty map on every initialise call.
     */
    private Map<String, List<String>> adNetworksConfiguredForAdUnit;
    protected boolean sendAdsRequestOnInit;
    /**
     * Ad unit id to its per-network placement data; created empty here, and this class only reads
     * it or mutates the entries already in it.
     */
    protected Map<String, ArrayList<AdNetworkData>> adUnitToPlacements;
    protected AdNetworksManager adNetworksManager;
    protected AppInitResponseData appInitResponseData;
    protected CompetitorBidFloorController competitorBidFloorController;
    protected HashMap<String, List<AdResponseData.Waterfall>> currentResponseWaterfall;
    private final ImageView bannerParent;
    private final Activity unityActivity;
    private final ConsentManager consentManager;
    private CacheManager cacheManager;

    public AdNetworkInitialisationManagerBase(AppInitResponseData appInitResponseData,
                                              AdNetworksManager adNetworksManager,
                                              AlmadaAdUnitsInitRequest.IAlmadaAdUnitsInitResponseCallbacks initCallback,
                                              ImageView bannerParent,
                                              Activity unityActivity,
                                              ConsentManager consentManager,
                                              CompetitorBidFloorController competitorBidFloorController) {
        this.appInitResponseData = appInitResponseData;
        this.adNetworksManager = adNetworksManager;
        adUnitToPlacements = new HashMap<>();
        adNetworksWithFailedInitialisation = new HashMap<>();
        this.initCallback = initCallback;
        this.bannerParent = bannerParent;
        this.unityActivity = unityActivity;
        this.consentManager = consentManager;
        this.competitorBidFloorController = competitorBidFloorController;
        currentResponseWaterfall = new HashMap<>();
        // Registers this instance, as an IAdsResponseCallbacks, through AdsRequestManager's static
        // method so ads responses are delivered here.
        AdsRequestManager.registerForAdsRequestCallBack(this);
    }

    /**
     * Sends one ad request per distinct ad unit id of the given type, in first-seen order. An id
     * shared by several networks is requested only once. setAdsRequestManager must have been
     * called first.
     */
    public void doAdsRequestForAdType(String adType) {
        List<String> adUnitIDs = new ArrayList<>();
        for (int i = 0; i < appInitResponseData.ad_networks.size(); i++) {
            for (int j = 0; j < appInitResponseData.ad_networks.get(i).ad_units.size(); j++) {
                if (!adUnitIDs.contains(appInitResponseData.ad_networks.get(i).ad_units.get(j).id) && appInitResponseData.ad_networks.get(i).ad_units.get(j).ad_type.equals(adType)) {
                    adUnitIDs.add(appInitResponseData.ad_networks.get(i).ad_units.get(j).id);
                }
            }
        }
        for (int i = 0; i < adUnitIDs.size(); ++i) {
            adsRequestManager.doAdRequest(adUnitIDs.get(i), competitorBidFloorController);
        }
    }

    public Map<String, BaseAdNetwork> getAdNetworksInitialised() {
        return adNetworksInitialised;
    }

    public BaseAdNetwork getAdNetworkByName(String name) {
        return adNetworksInitialised.get(name);
    }

    public void setAdsRequestManager(AdsRequestManager adsRequestManager) {
        this.adsRequestManager = adsRequestManager;
    }

    /**
     * Returns the ids of every network whose ad_units contain this ad unit, in ad_networks order.
     * Relies on initialise having created the cache map. Example: unit "u1" listed under applovin
     * and vungle yields ["applovin", "vungle"] and is cached. An unknown unit yields null and
     * nothing is cached, so later calls rescan.
     */
    public List<String> getAllAdNetworksConfiguredForAdUnit(String adUnitId) {
        if (adNetworksConfiguredForAdUnit.containsKey(adUnitId))
            return adNetworksConfiguredForAdUnit.get(adUnitId);

        for (AppInitResponseData.AdNetwork adNetwork : appInitResponseData.ad_networks) {
            for (int j = 0; j < adNetwork.ad_units.size(); ++j) {
                if (adNetwork.ad_units.get(j).id.equals(adUnitId)) {
                    if (adNetworksConfiguredForAdUnit.get(adUnitId) == null) {
                        List<String> items = new ArrayList<>();
                        items.add(adNetwork.ad_network_id);
                        adNetworksConfiguredForAdUnit.put(adUnitId, items);
                    } else {
                        adNetworksConfiguredForAdUnit.get(adUnitId).add(adNetwork.ad_network_id);
                    }
                    // Exits only the inner loop, so each network is added at most once per ad unit
                    // while the scan continues over the remaining networks.
                    break;
                }
            }
        }
        return adNetworksConfiguredForAdUnit.get(adUnitId);
    }

    public AppInitResponseData getAppInitResponseData() {
        return appInitResponseData;
    }

    public Map<String, ArrayList<AdNetworkData>> getAdUnitsToPlacements() {
        return adUnitToPlacements;
    }

    public Map<String, BaseAdNetwork> getAdNetworksWithFailedInitialisation() {
        return adNetworksWithFailedInitialisation;
    }

    /**
     * Attaches the same response object to every placement of the ad unit; the id must already
     * have a placements list.
     */
    public void setDataToAdUnitsPlacements(AdResponseData adResponseData, String id) {
        for (int i = 0; i < adUnitToPlacements.get(id).size(); ++i) {
            adUnitToPlacements.get(id).get(i).responseData = adResponseData;
        }
    }

    /**
     * Uses the max_cached_items of the first network that lists each ad unit id and ignores later
     * duplicates. Example: "u1" with 3 under applovin and 5 under vungle gets a soft limit of 3,
     * if applovin comes first.
     */
    private void setCacheLimit() {
        HashMap<String, Integer> adUnitToCacheLimit = new HashMap<>();
        for (int i = 0; i < appInitResponseData.ad_networks.size(); i++) {
            for (int j = 0; j < appInitResponseData.ad_networks.get(i).ad_units.size(); j++) {
                if (!adUnitToCacheLimit.containsKey(appInitResponseData.ad_networks.get(i).ad_units.get(j).id)) {
                    adUnitToCacheLimit.put(appInitResponseData.ad_networks.get(i).ad_units.get(j).id, appInitResponseData.ad_networks.get(i).ad_units.get(j).max_cached_items);
                }
            }
        }

        for (Map.Entry<String, Integer> entry : adUnitToCacheLimit.entrySet()) {
            cacheManager.setCacheLimitSoft(entry.getKey(), entry.getValue());
        }
    }

    public void initialise(CacheManager cacheManager, boolean shouldSendAdsRequest) {
        // Stored before setCacheLimit, which reads it.
        this.cacheManager = cacheManager;
        this.sendAdsRequestOnInit = shouldSendAdsRequest;
        adNetworksConfiguredForAdUnit = new HashMap<>();

        setCacheLimit();
        //Init ad networks based on priority
        List<String> initializedNetworks = new ArrayList<>();
        List<String> adNetworkPriority = appInitResponseData.ad_networks_priority;
        if (adNetworkPriority != null && !appInitResponseData.ad_networks_priority.isEmpty()) {
            for (int i = 0; i < appInitResponseData.ad_networks_priority.size(); ++i) {
                if (!initializedNetworks.contains(appInitResponseData.ad_networks_priority.get(i))) {
                    initialiseBasedOnPriority(getAdNetworkInfo(appInitResponseData.ad_networks_priority.get(i)));
                    initializedNetworks.add(appInitResponseData.ad_networks_priority.get(i));
                }
            }
        }

        // Then starts every configured network the priority list did not cover. Example: priority
        // ["vungle", "applovin"] with ad_networks [applovin, moloco, vungle] starts vungle,
        // applovin, moloco. Duplicate priority entries are skipped. A priority id absent from
        // ad_networks resolves to null, starts nothing, and is still recorded as handled.
        for (int i = 0; i < appInitResponseData.ad_networks.size(); ++i) {
            if (!initializedNetworks.contains(appInitResponseData.ad_networks.get(i).ad_network_id)) {
                initialiseBasedOnPriority(getAdNetworkInfo(appInitResponseData.ad_networks.get(i).ad_network_id));
                initializedNetworks.add(appInitResponseData.ad_networks.get(i).ad_network_id);
            }
        }
    }

    /**
     * No break, so if an id appears twice in ad_networks the last entry wins; returns null when it
     * is absent.
     */
    private AdNetwork getAdNetworkInfo(String adNetworkId) {
        AdNetwork adNetwork = null;
        for (int i = 0; i < appInitResponseData.ad_networks.size(); ++i) {
            if (appInitResponseData.ad_networks.get(i).ad_network_id.equals(adNetworkId)) {
                adNetwork = appInitResponseData.ad_networks.get(i);
            }
        }
        return adNetwork;
    }

    /**
     * Returns quietly for an unknown config entry or an id without a registered instance.
     * Otherwise it sets the listener, name, banner parent, ad units and consent before calling
     * init.
     */
    private void initialiseBasedOnPriority(AdNetwork adNetwork) {
        if (adNetwork == null)
            return;

        BaseAdNetwork currentAdNetwork = adNetworkNameToAdNetwork.get(adNetwork.ad_network_id);
        if (currentAdNetwork == null)
            return;

        currentAdNetwork.setAdNetworkInitialisationCallbackListener(this);
        currentAdNetwork.setAdNetworkName(adNetwork.ad_network_id);
        currentAdNetwork.setBannerParent(bannerParent);
        currentAdNetwork.setAdUnits(adNetwork.ad_units);
        // Consent is passed only when the consent manager reports it ready; otherwise the network
        // is started without it.
        if (consentManager.isConsentReady()) {
            currentAdNetwork.setUserConsent(consentManager.getConsent(), consentManager.getConsentString());
        }

        AlmadaLogger.getInstance().log("[ALMADA] Initialising ad Network: " + adNetwork.ad_network_id);

        // App id and app key both come from the network's bidding_app_config, looked up by the
        // network's own id.
        currentAdNetwork.init(
                unityActivity,
                adNetwork.bidding_app_config.GetAppId(adNetwork.ad_network_id),
                adNetwork.bidding_app_config.GetAppKey(adNetwork.ad_network_id));
    }

    /**
     * Declared by IAdNetworkInitialisationCallbacks, the listener type each network receives in
     * initialiseBasedOnPriority; subclasses supply the handling.
     */
    abstract public void adNetworkInitialised(String adNetworkName);

    /**
     * Failure counterpart of adNetworkInitialised, also supplied by subclasses.
     */
    abstract public void adNetworkFailedToInitialise(String adNetworkName, String error);

    /**
     * Returns the aggregator-managed config of the first network with this id, or null when no
     * networks are configured or none matches.
     */
    public List<AggregatorManagedNetworkAppConfig> getAggregatorAppConfig(String networkName) {
        int adNetworkCount = appInitResponseData.ad_networks.size();
        if (adNetworkCount <= 0)
            return null;

        for (int i = 0; i < adNetworkCount; i++) {
            AdNetwork network = appInitResponseData.ad_networks.get(i);
            if (network.ad_network_id.equals(networkName)) {
                return network.agg_managed_network_app_config;
            }
        }
        return null;
    }

    /**
     * Returns the first placement of the ad unit belonging to the named network; null when the
     * unit has no placements list or no placement matches.
     */
    public AdNetworkData getAdNetworkDataFromAdNetwork(String id, String name) {
        AdNetworkData adNetworkData = null;
        if (adUnitToPlacements == null || adUnitToPlacements.get(id) == null)
            return null;

        for (AdNetworkData adNetworkDatas : adUnitToPlacements.get(id)) {
            if (adNetworkDatas.adNetworkId.equals(name)) {
                adNetworkData = adNetworkDatas;
                break;
            }
        }
        return adNetworkData;
    }

    public List<AdResponseData.Waterfall> getCurrentWaterfallFromResponse(String adUnitId) {
        return currentResponseWaterfall.get(adUnitId);
    }

    /**
     * Takes the request id from the first placement whose response data carries one, since
     * placements of a unit can share one response via setDataToAdUnitsPlacements.
     */
    public String getAdsRequestIDFromAdNetworkWithResponseData(String adunitId) {
        if (adUnitToPlacements == null || adUnitToPlacements.get(adunitId) == null)
            return null;

        for (AdNetworkData adNetworkDatas : adUnitToPlacements.get(adunitId)) {
            if (adNetworkDatas.responseData != null && adNetworkDatas.responseData.ads_request_id != null) {
                return adNetworkDatas.responseData.ads_request_id;
            }
        }
        return null;
    }

    /**
     * Finds the network's placement for the ad unit, then the waterfall entry in its response for
     * that same network, and returns that entry's multithreading flag. It gives false when the
     * unit, placement or entry is not found.
     */
    public boolean isMultithreadingEnabled(String adUnitId, String adNetworkName) {

        if (adUnitToPlacements == null || adUnitToPlacements.get(adUnitId) == null)
            return false;

        for (AdNetworkData network : adUnitToPlacements.get(adUnitId)) {
            if (network.adNetworkId.equals(adNetworkName)) {
                if (!network.responseData.waterfall.isEmpty()) {
                    for (int i = 0; i < network.responseData.waterfall.size(); i++) {
                        if (network.responseData.waterfall.get(i).ad_network_id.equals(adNetworkName)) {
                            return network.responseData.waterfall.get(i).enable_multi_threading;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first positive refresh_interval configured for this ad unit under this network.
     * A zero or negative interval, or no match, gives 5. Example: an interval of 0 returns 5, and
     * an interval of 30 returns 30.
     */
    public int getBannerRefreshTimeOutValue(String adNetworkId, String adUnitId) {
        List<AdUnit> adUnits;
        for (int j = 0; j < appInitResponseData.ad_networks.size(); j++) {
            AdNetwork currentAdNetwork = appInitResponseData.ad_networks.get(j);
            if (currentAdNetwork.ad_network_id.equals(adNetworkId)) {
                adUnits = currentAdNetwork.ad_units;
                for (int i = 0; i < adUnits.size(); i++) {
                    if (adUnitId.equals(adUnits.get(i).id)) {
                        if (adUnits.get(i).banner_config.refresh_interval > 0) {
                            return adUnits.get(i).banner_config.refresh_interval;
                        }
                    }
                }
            }
        }
        return 5;
    }

    /**
     * Same lookup as the refresh interval but on waterfall_timeout, with 0 as the fallback when
     * nothing positive is configured.
     */
    public int getBannerWaterfallTimeOutValue(String adNetworkId, String adUnitId) {
        List<AdUnit> adUnits;
        for (int j = 0; j < appInitResponseData.ad_networks.size(); j++) {
            AdNetwork currentAdNetwork = appInitResponseData.ad_networks.get(j);
            if (currentAdNetwork.ad_network_id.equals(adNetworkId)) {
                adUnits = currentAdNetwork.ad_units;
                for (int i = 0; i < adUnits.size(); i++) {
                    if (adUnitId.equals(adUnits.get(i).id)) {
                        if (adUnits.get(i).banner_config.waterfall_timeout > 0) {
                            return adUnits.get(i).banner_config.waterfall_timeout;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the positive percentage_uplift of the ad unit under this network, otherwise 0.
     * Example: an uplift of 12.5 returns 12.5.
     */
    public float getAdunitPercentageUplift(String adNetworkId, String adUnitId) {
        List<AdUnit> adUnits;
        for (int j = 0; j < appInitResponseData.ad_networks.size(); j++) {
            AdNetwork currentAdNetwork = appInitResponseData.ad_networks.get(j);
            if (currentAdNetwork.ad_network_id.equals(adNetworkId)) {
                adUnits = currentAdNetwork.ad_units;
                // A matching network with no ad units ends the search at once, without checking
                // later entries that share the same id.
                if (adUnits == null || adUnits.size() == 0)
                    return 0.0f;

                for (int i = 0; i < adUnits.size(); i++) {
                    if (adUnitId.equals(adUnits.get(i).id)) {
                        if (adUnits.get(i).percentage_uplift > 0.0f) {
                            return adUnits.get(i).percentage_uplift;
                        }
                    }
                }
            }
        }
        return 0.0f;
    }

    /**
     * Matches the ad unit under any network, taking the first occurrence, and lowers the threshold
     * by that unit's waterfall_placement_threshold percent. An unknown unit returns the threshold
     * unchanged.
     */
    public float getWaterfallPlacementThreshold(String adUnitId, float threshold) {
        List<AdUnit> adUnits = null;
        for (int j = 0; j < appInitResponseData.ad_networks.size(); j++) {
            adUnits = appInitResponseData.ad_networks.get(j).ad_units;
            if (adUnits == null || adUnits.size() == 0)
                continue;

            for (int i = 0; i < adUnits.size(); i++) {
                if (adUnitId.equals(adUnits.get(i).id)) {
                    return removePercentage(threshold, adUnits.get(i).waterfall_placement_threshold);
                }
            }
        }
        return threshold;
    }

    /**
     * Example: threshold 2.0 and percentage 10 give 10 * 2.0 / 100 = 0.2, so the result is 1.8. A
     * percentage of 100 gives 0, and a negative percentage raises the threshold.
     */
    private float removePercentage(float threshold, float percentage) {
        float percentageValue = percentage * threshold / 100;
        return threshold - percentageValue;
    }

    /**
     * Returns the first placement of the ad unit owned by the named network, or null when the unit
     * or network is not found.
     */
    public AdNetworkData getAdNetworkPlacementByName(String adUnitId, String adNetworkName) {
        AdNetworkData currentAdPlacement = null;
        if (adUnitToPlacements == null || adUnitToPlacements.get(adUnitId) == null)
            return null;

        for (AdNetworkData adNetworkDatas : adUnitToPlacements.get(adUnitId)) {
            if (adNetworkDatas.adNetworkId.equals(adNetworkName)) {
                currentAdPlacement = adNetworkDatas;
                break;
            }
        }
        return currentAdPlacement;
    }

    /**
     * Copies the network's current preloaded ads onto its placement for this ad unit. The network
     * must already be in adNetworksInitialised when a matching placement exists.
     */
    public void setAdNetworkPreloadedAds(String adUnitId, String adNetworkId) {
        if (adUnitToPlacements == null || adUnitToPlacements.get(adUnitId) == null)
            return;

        for (AdNetworkData adNetworkDatas : adUnitToPlacements.get(adUnitId)) {
            if (adNetworkDatas.adNetworkId.equals(adNetworkId)) {
                adNetworkDatas.preloadedAds = getAdNetworksInitialised().get(adNetworkId).getPreloadedAds();
                break;
            }
        }
    }

    /**
     * Any non-empty network name counts as zero-impact unless isBid is set. Only then is the
     * config flag read, and an unknown network gives false.
     */
    public boolean isZeroImpactPreload(String adNetwork, boolean isBid) {
        if (adNetwork == null || adNetwork.isEmpty())
            return false;

        if (!isBid)
            return true;

        // Takes the first network entry with this id.
        for (int i = 0; i < appInitResponseData.ad_networks.size(); i++) {
            AdNetwork currentAdData = appInitResponseData.ad_networks.get(i);
            if (currentAdData.ad_network_id.equals(adNetwork)) {
                return currentAdData.bidding_app_config.zero_impact_preload;
            }
        }
        return false;
    }

    /**
     * An empty or null name and an unknown network both allow caching; otherwise the network's
     * enable_bid_caching flag decides.
     */
    public boolean canBidAdBeCached(String adNetwork) {
        if (adNetwork == null || adNetwork.isEmpty())
            return true;

        for (int i = 0; i < appInitResponseData.ad_networks.size(); i++) {
            AdNetwork currentAdData = appInitResponseData.ad_networks.get(i);
            if (currentAdData.ad_network_id.equals(adNetwork)) {
                return currentAdData.bidding_app_config.enable_bid_caching;
            }
        }
        return true;
    }

    /**
     * Sets the listener on every registered network instance, not just started ones, so networks
     * started later already hold it.
     */
    public void setAdNetworksInterstitialCallbacks(IAlmadaInterstitialAdCallbacks callbacks) {
        for (BaseAdNetwork network : adNetworkNameToAdNetwork.values()) {
            network.setInterstitialAdCallbackListener(callbacks);
        }
    }

    public void setAdNetworksRewardedCallbacks(IAlmadaRewardedAdCallbacks callbacks) {
        for (BaseAdNetwork network : adNetworkNameToAdNetwork.values()) {
            network.setRewardedAdCallbackListener(callbacks);
        }
    }

    public void setAdNetworksBannerCallbacks(IAlmadaBannerAdCallbacks callbacks) {
        for (BaseAdNetwork network : adNetworkNameToAdNetwork.values()) {
            network.setBannerAdCallbackListener(callbacks);
        }
    }

    /**
     * A null or empty name gives false, but a name missing from the config gives true; only a
     * listed network reads its enable_hybrid_loading flag.
     */
    public boolean isHybridLoadingSupported(String adNetwork) {
        if (adNetwork == null || adNetwork.isEmpty())
            return false;

        for (int i = 0; i < appInitResponseData.ad_networks.size(); i++) {
            AdNetwork currentAdData = appInitResponseData.ad_networks.get(i);
            if (currentAdData.ad_network_id.equals(adNetwork)) {
                return currentAdData.bidding_app_config.enable_hybrid_loading;
            }
        }
        return true;
    }

    // Earlier entries in the priority list get higher values; unlisted networks get 0
    public int getAdNetworkPriority(String adNetworkId) {
        if (appInitResponseData.ad_networks_priority == null || appInitResponseData.ad_networks_priority.isEmpty()) {
            return 0;
        }

        int count = appInitResponseData.ad_networks_priority.size();
        for (int i = 0; i < count; ++i) {
            if (appInitResponseData.ad_networks_priority.get(i).equals(adNetworkId)) {
                // Example: priority ["applovin", "vungle", "moloco"] has count 3, so applovin gets
                // 3 - 0 = 3 and moloco gets 3 - 2 = 1.
                return count - i;
            }
        }
        return 0;
    }
}
