/*
 * Holds the static state and helpers shared by ad requests: a lazily built map from network name
 * to request container, the request parameters container, the consent manager of the latest call,
 * and one retry delay for all requests. sendAdRequest stores the consent manager, makes sure the
 * container map exists, and then starts the background task that builds and sends the body.
 * createAdNetworksInfo walks the configured networks and asks each container for a config based on
 * initialised data, failed-initialisation data or null. getAdInfoDict and getBannerAdInfoDict
 * build the impression's media objects from the current activity's screen size. Because every
 * field is static, all requests in the process share the same map, consent manager and backoff
 * delay.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import android.app.Activity;

import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.Managers.ConsentManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AlmadaAdsHTTPRequestBase {
    /**
     * Keyed by the network name strings that appear in allAdNetworksConfigured. Once built, only
     * the one container constructed from request data is ever replaced.
     */
    protected static Map<String, AdsRequestAdNetworkFactoryBase> adRequestAdNetworkConfigs;
    /**
     * Created together with the container map, so it stays null until the first sendAdRequest.
     */
    protected static AdRequestParametersContainer parametersContainer;
    /**
     * Measured in seconds and multiplied by 1000 when a resend is scheduled. It is shared by every
     * request and reset only on a successful response.
     */
    protected static int retryDelay = 0;

    /**
     * Overwritten by every sendAdRequest and read when a background task builds its user block.
     */
    protected static ConsentManager consentManager;

    /**
     * Both callbacks receive the ad unit id, so one implementation can serve several ad units.
     */
    public interface IAdsResponseCallbacks {
        public void onAdRequestSuccess(AdResponseData adResponse, String adUnitIDfromAdsRequestData);

        public void onAdRequestFailure(String errorMessage, String adUnitIDfromAdsRequestData);
    }

    // send ads request method
    public static void sendAdRequest(AdsRequestData adsRequestData, ConsentManager consentManagerForRequest, CompetitorBidFloorController competitorBidFloorController) {
        // The order matters: the consent manager and parametersContainer must both be set before
        // the task starts, because the task reads them while building the body.
        consentManager = consentManagerForRequest;
        // First lets create our ad network containers (these will be used when getting ad network adapter configuration data
        initialiseAdNetworkConfigs(adsRequestData);

        // Now call the async task to build our request data and then send our requests in the background.
        new AlmadaAdsHTTPRequest.adRequestBackgroundTask(adsRequestData, competitorBidFloorController).execute();
    }


    /**
     * The first call builds the whole map. Later calls only replace the container that takes
     * adsRequestData, and only when preloadedAds is non-null, so otherwise it keeps the request
     * data from the call that created it.
     */
    protected static void initialiseAdNetworkConfigs(AdsRequestData adsRequestData) {
        if (adRequestAdNetworkConfigs == null) {
            adRequestAdNetworkConfigs = new HashMap<>();
            parametersContainer = new AdRequestParametersContainer();

            // This is the only container constructed with adsRequestData, so it captures that
            // request's data when it is created.
            AmazonAdsRequestContainer amazon = new AmazonAdsRequestContainer(adsRequestData, "amazon");
            adRequestAdNetworkConfigs.put("amazon", amazon);

            VungleAdsRequestContainer vungle = new VungleAdsRequestContainer("vungle");
            adRequestAdNetworkConfigs.put("vungle", vungle);

            MintegralAdsRequestContainer mintegral = new MintegralAdsRequestContainer("mintegral");
            adRequestAdNetworkConfigs.put("mintegral", mintegral);

            ChartboostAdsRequestContainer chartboost = new ChartboostAdsRequestContainer("chartboost");
            adRequestAdNetworkConfigs.put("chartboost", chartboost);

            InmobiAdsRequestContainer inmobi = new InmobiAdsRequestContainer("inmobi");
            adRequestAdNetworkConfigs.put("inmobi", inmobi);

            FacebookAdsRequestContainer facebook = new FacebookAdsRequestContainer("facebook");
            adRequestAdNetworkConfigs.put("facebook", facebook);

            NeftaAdsRequestContainer nefta = new NeftaAdsRequestContainer("nefta");
            adRequestAdNetworkConfigs.put("nefta", nefta);

            BidMachineAdsRequestContainer bidmachine = new BidMachineAdsRequestContainer("bidmachine");
            adRequestAdNetworkConfigs.put("bidmachine", bidmachine);

            YSOAdsRequestContainer YSO = new YSOAdsRequestContainer("yso");
            adRequestAdNetworkConfigs.put("yso", YSO);

            MolocoAdsRequestContainer moloco = new MolocoAdsRequestContainer("moloco");
            adRequestAdNetworkConfigs.put("moloco", moloco);

            // Networks without a dedicated container class each get their own
            // WaterfallAdRequestContainer instance, built with the network's name string.
            WaterfallAdRequestContainer smaato = new WaterfallAdRequestContainer("smaato");
            adRequestAdNetworkConfigs.put("smaato", smaato);

            WaterfallAdRequestContainer appicad = new WaterfallAdRequestContainer("appicad");
            adRequestAdNetworkConfigs.put("appicad", appicad);

            WaterfallAdRequestContainer digitalTurbine = new WaterfallAdRequestContainer("digital_turbine");
            adRequestAdNetworkConfigs.put("digital_turbine", digitalTurbine);

            WaterfallAdRequestContainer google_ad_manager = new WaterfallAdRequestContainer("google_ad_manager");
            adRequestAdNetworkConfigs.put("google_ad_manager", google_ad_manager);

            WaterfallAdRequestContainer google_ad_mob = new WaterfallAdRequestContainer("google_ad_mob");
            adRequestAdNetworkConfigs.put("google_ad_mob", google_ad_mob);

            WaterfallAdRequestContainer applovin = new WaterfallAdRequestContainer("applovin");
            adRequestAdNetworkConfigs.put("applovin", applovin);

            WaterfallAdRequestContainer pangle = new WaterfallAdRequestContainer("pangle");
            adRequestAdNetworkConfigs.put("pangle", pangle);

            WaterfallAdRequestContainer ironsource = new WaterfallAdRequestContainer("ironsource");
            adRequestAdNetworkConfigs.put("ironsource", ironsource);

            WaterfallAdRequestContainer unity_ads = new WaterfallAdRequestContainer("unity_ads");
            adRequestAdNetworkConfigs.put("unity_ads", unity_ads);

            WaterfallAdRequestContainer nimbus = new WaterfallAdRequestContainer("nimbus");
            adRequestAdNetworkConfigs.put("nimbus", nimbus);
        } else {
            //We already created the adRequestAdNetworkConfigs dictionary.
            //if the preloaded ads data is not null, re-create the Amazon ad network container
            //so the preloaded ads data can be picked up.
            //otherwise keep the existing container.
            if (adsRequestData.preloadedAds != null) {
                // The new instance replaces the old one under the same key, so the next
                // createAdNetworksInfo uses this request's preloaded ads.
                AmazonAdsRequestContainer amazon = new AmazonAdsRequestContainer(adsRequestData, "amazon");
                adRequestAdNetworkConfigs.put("amazon", amazon);
            }
        }
    }

    /**
     * Linear scan that returns the first entry matching both the network id and the ad unit id. It
     * returns null for a null list or when nothing matches, for example when the network was
     * initialised only for another ad unit. Entries must have a non-null adNetworkId, which is
     * dereferenced first.
     */
    protected static AdNetworkData getAdNetworkDataForNetwork(String network, String adUnitID, List<AdNetworkData> adNetworkDataToSearch) {
        if (adNetworkDataToSearch == null)
            return null;

        for (int i = 0; i < adNetworkDataToSearch.size(); ++i) {
            AdNetworkData adn = adNetworkDataToSearch.get(i);
            if (adn.adNetworkId.equals(network) && adn.adUnitId.equals(adUnitID)) {
                return adn;
            }
        }
        return null;
    }

    /**
     * Produces one entry per configured network name, and a name listed twice simply overwrites
     * its earlier entry. The result goes into the impression's ext under ad_networks_configs.
     */
    protected static Map<String, Object> createAdNetworksInfo(AdsRequestData adsRequestData) {

        Map<String, Object> ntwConfigsDict = new HashMap<>();

        // This only happens if called before initialiseAdNetworkConfigs, which sendAdRequest
        // always runs first.
        if (adRequestAdNetworkConfigs == null) {
            AlmadaLogger.getInstance().log("[ALMADA] m_adRequestAdNetworkConfigs is null!!");
            return null;
        }

        // Both this list and adNetworksWithFailedInitialisation must be non-null, since isEmpty is
        // called on each.
        List<AdNetworkData> adNetworksInitialisedArray = adsRequestData.allAdNetworksInitialisedData;

        // go through every configured network
        for (String adNetworkName : adsRequestData.allAdNetworksConfigured) {
            // A name with no container here still gets an entry, built by a throwaway
            // WaterfallAdRequestContainer, so every configured name appears in the result.
            if (!adRequestAdNetworkConfigs.containsKey(adNetworkName)) {
                //the network has no request container here, so we add its not-found config
                //to show in the bid response which networks were configured but are unknown to the SDK.
                WaterfallAdRequestContainer notFoundContainer = new WaterfallAdRequestContainer(adNetworkName);
                ntwConfigsDict.put(adNetworkName, notFoundContainer.getAdNetworkNotFoundConfig());
            } else {
                boolean configAdded = false;
                // if the network is initialised then add its configuration to the dictionary.
                if (!adNetworksInitialisedArray.isEmpty()) {
                    for (int x = 0; x < adNetworksInitialisedArray.size(); ++x) {
                        // The match is by the factory's network name, but the data passed on is
                        // looked up again by network and ad unit. A network initialised only for
                        // another ad unit therefore passes null to getAdNetworkConfig.
                        if (adNetworksInitialisedArray.get(x).adNetworkFactory != null && adNetworkName.equals(adNetworksInitialisedArray.get(x).adNetworkFactory.getAdNetworkName())) {
                            configAdded = true;
                            AdsRequestAdNetworkFactoryBase factoryBase = adRequestAdNetworkConfigs.get(adNetworkName);
                            AdNetworkData initialisedAdNetworkConfigs = getAdNetworkDataForNetwork(adNetworkName, adsRequestData.adUnitID, adsRequestData.allAdNetworksInitialisedData);
                            ntwConfigsDict.put(adNetworkName, factoryBase.getAdNetworkConfig(initialisedAdNetworkConfigs));
                            break;
                        }
                    }
                }

                // This check runs even after an initialised match. A failed-initialisation entry
                // with the same name replaces that config, because put overwrites.
                if (!adsRequestData.adNetworksWithFailedInitialisation.isEmpty()) {
                    for (BaseAdNetwork baseAdNetwork :
                            adsRequestData.adNetworksWithFailedInitialisation.values()) {
                        if (baseAdNetwork == null) continue;
                        if (adNetworkName.equals(baseAdNetwork.getAdNetworkName())) {
                            AdsRequestAdNetworkFactoryBase factoryBase = adRequestAdNetworkConfigs.get(adNetworkName);
                            ntwConfigsDict.put(adNetworkName, factoryBase.getAdNetworkConfig(baseAdNetwork));
                            configAdded = true;
                            break;
                        }
                    }
                }


                if (!configAdded) {
                    //no initialised or failed network data was found for this network,
                    //so its config is built from null data.
                    AdsRequestAdNetworkFactoryBase factoryBase = adRequestAdNetworkConfigs.get(adNetworkName);
                    // The cast gives null the AdNetworkData type, so the call resolves to the same
                    // form used for initialised networks.
                    ntwConfigsDict.put(adNetworkName, factoryBase.getAdNetworkConfig((AdNetworkData) null));
                }

            }
        }

        return ntwConfigsDict;
    }


    /**
     * Builds the extra banner object sent with interstitials. Its size is in physical pixels with
     * no dip conversion, unlike getAdInfoDict, and each call gets a new UUID.
     */
    protected static Map<String, Object> getBannerAdInfoDict() {
        Map<String, Object> rtnDict = new HashMap<>();
        Map<String, Object> extDict = new HashMap<>();
        Activity activity = UtilityClass.getInstance().activity;

        List<Integer> battr = new ArrayList<>();
        battr.add(1);
        battr.add(9);
        battr.add(10);

        List<Integer> btype = new ArrayList<Integer>();
        btype.add(4);
        rtnDict.put("battr", battr); // blocked creative attributes
        rtnDict.put("btype", btype);     // blocked banner types
        rtnDict.put("topframe", 1);


        extDict.put("placementtype", "interstitial");
        extDict.put("playableonly", false);
        extDict.put("allowscustomclosebutton", false);
        rtnDict.put("vcm", 1);
        rtnDict.put("ext", extDict);



        rtnDict.put("id", UUID.randomUUID().toString());
        // Needs UtilityClass's activity to be set, since the screen size is read from it.
        rtnDict.put("w", DeviceUtils.getPhysicalDeviceWidthInPixels(activity));
        rtnDict.put("h", DeviceUtils.getPhysicalDeviceHeightInPixels(activity));
        rtnDict.put("pos", 7);

        List<Object> apiList = new ArrayList<>();
        apiList.add(6);
        apiList.add(5);
        apiList.add(3);

        rtnDict.put("api", apiList);

        return rtnDict;
    }
    /**
     * Splits only on "banner"; interstitial, rewarded and any other type take the video branch.
     */
    protected static Map<String, Object> getAdInfoDict(String adType) {
        Map<String, Object> rtnDict = new HashMap<>();

        Activity activity = UtilityClass.getInstance().activity;

        if(adType.equals("banner")) {
            List<Integer> battr = new ArrayList<>();
            battr.add(1);
            battr.add(9);
            battr.add(10);

            // The banner branch sends an empty btype list, while the interstitial banner object
            // blocks one type.
            ArrayList<Integer> btype = new ArrayList<Integer>();
            rtnDict.put("battr", battr);
            rtnDict.put("btype", btype);

            Map<String, Object> bformat = new HashMap<>();
            // The 320x50 size goes through getWidthOrHeightInDips, and the same converted values
            // are used for both the format entry and the top-level w and h.
            bformat.put("w", DeviceUtils.getWidthOrHeightInDips(activity, 320.0F));
            bformat.put("h", DeviceUtils.getWidthOrHeightInDips(activity, 50.0F));
            List<Object> format = new ArrayList<>();
            format.add(bformat);
            rtnDict.put("format", format);

            rtnDict.put("topframe", 1);
            List<String> mimes = new ArrayList<>();
            mimes.add("application/x-shockwave-flash");
            mimes.add("image/jpg");
            mimes.add("image/gif");
            rtnDict.put("mimes", mimes);


            Map<String, Object> extension = new HashMap<>();
            extension.put("placementtype", "banner");
            extension.put("playableonly", false);
            extension.put("allowscustomclosebutton", false);
            rtnDict.put("ext", extension);

            rtnDict.put("id", UUID.randomUUID().toString());
            rtnDict.put("w", DeviceUtils.getWidthOrHeightInDips(activity, 320.0F));
            rtnDict.put("h", DeviceUtils.getWidthOrHeightInDips(activity, 50.0F));
            rtnDict.put("pos", 5);

            List<Object> apiList = new ArrayList<>();
            apiList.add(3);
            apiList.add(5);
            apiList.add(6);
            rtnDict.put("api", apiList);

        }else{
            //Interstitial or rewarded
            List<String> mimes = new ArrayList<>();
            mimes.add("video/mp4");
            mimes.add("video/x-flv");
            mimes.add("application/x-shockwave-flash");
            mimes.add("application/javascript");
            rtnDict.put("mimes", mimes);
            rtnDict.put("placement", 1);

            String placement = "interstitial";
            // For example, "interstitial" keeps "interstitial", while "rewarded" or any other
            // non-banner type becomes "rewarded".
            if(!adType.equals("interstitial")){
                placement = "rewarded";
            }

            List<Object> protocol = new ArrayList<>();
            protocol.add(3);
            rtnDict.put("protocols", protocol);

            Map<String, Object> extension = new HashMap<>();
            extension.put("placementtype", placement);
            extension.put("playableonly", false);
            extension.put("allowscustomclosebutton", false);
            rtnDict.put("ext", extension);

            // Unlike getBannerAdInfoDict, the physical screen size is passed through
            // getWidthOrHeightInDips before it is sent.
            rtnDict.put("w", DeviceUtils.getWidthOrHeightInDips(activity, DeviceUtils.getPhysicalDeviceWidthInPixels(activity)));
            rtnDict.put("h", DeviceUtils.getWidthOrHeightInDips(activity, DeviceUtils.getPhysicalDeviceHeightInPixels(activity)));
            rtnDict.put("minduration", 0);
            rtnDict.put("maxduration", 60);
            rtnDict.put("skipmin", 0);
            rtnDict.put("skipafter", 0);
            rtnDict.put("boxingallowed", 1);
            rtnDict.put("linearity", 2);
            // videotype repeats the placement string chosen above, alongside the numeric placement
            // value of 1.
            rtnDict.put("videotype", placement);
        }

        return rtnDict;
    }

}
