/*
 * String constants shared across the plugin: the mediation name, an SDK version string, ad format
 * and loading type identifiers, and ad network identifiers. Values are compared with
 * String.equals, as TimedOutAdsHandler does with BANNER, so changing a value changes which inputs
 * match.
 */
package com.cybetix.almadaplugin.Utility;

public class AlmadaAdConstants {
    public static final String CYBETIX_MEDIATION_NAME = "Cybetix";
    /**
     * Has a leading space, which DeviceUtils.getDefaultUserAgent copies into the user agent right
     * after the slash.
     */
    public static final String ALMADA_SDK_VERSION = " 1.0.1";

    
    /**
     * Mixes ad formats (banner, interstitial, rewarded) with loading types (bid, waterfall) and a
     * fallback value; these inner classes only hold compile-time constants, which can be read
     * through the class name without any instance.
     */
    public class AdTypes {
        public static final String BANNER = "banner";
        public static final String INTERSTITIAL = "interstitial";
        public static final String REWARDED = "rewarded";
        public static final String BIDDING_TYPE = "bid";
        public static final String WATERFALL_TYPE = "waterfall";
        public static final String UNKNOWN = "unknown";
    }

    /**
     * Lowercase identifiers, one per ad network, using underscores in place of spaces.
     */
    public class AdNetworkNames {
        public static final String UNITY_ADS_AD_NETWORK = "unity_ads";
        public static final String GOOGLE_AD_MOB_AD_NETWORK = "google_ad_mob";
        public static final String GOOGLE_AD_MANAGER_AD_NETWORK = "google_ad_manager";
        public static final String APPLOVING_AD_NETWORK = "applovin";
        public static final String AMAZON_AD_NETWORK = "amazon";
        public static final String APPICAD_AD_NETWORK = "appicad";
        public static final String BIDMACHINE_AD_NETWORK = "bidmachine";
        public static final String CHARTBOOST_AD_NETWORK = "chartboost";
        public static final String SMAATO_AD_NETWORK = "smaato";
        public static final String FYBER_AD_NETWORK = "digital_turbine";
        public static final String IRONSOURCE_AD_NETWORK = "ironsource";
        public static final String FACEBOOK_AD_NETWORK = "facebook";
        public static final String INMOBI_AD_NETWORK = "inmobi";
        public static final String MINTEGRAL_AD_NETWORK = "mintegral";
        public static final String MOLOCO_AD_NETWORK = "moloco";
        public static final String NIMBUS_AD_NETWORK = "nimbus";
        public static final String NEFTA_AD_NETWORK = "nefta";
        public static final String PANGLE_AD_NETWORK = "pangle";
        public static final String VUNGLE_AD_NETWORK = "vungle";
        public static final String YSO_AD_NETWORK = "yso";
    }
}
