/*
 * Holds the init response that AlmadaInitHTTPRequest parses with Gson. Its field names match the
 * JSON keys, and the nested classes match nested objects and arrays. With standard Gson parsing,
 * keys missing from the JSON leave fields at null, 0 or false. Several classes add getters that
 * pick the first usable value from a fixed list of alternative fields. This lets different
 * networks supply their credentials or placement ids under different keys.
 */
package com.cybetix.almadaplugin.InitRequest;

import java.util.List;

public class AppInitResponseData {

    public String id;
    public String name;
    public String bundle_id;
    public List<AdNetwork> ad_networks;
    public boolean test_mode;
    public int ad_networks_init_timeout;
    public List<String> ad_networks_priority;
    /**
     * The init request stores these two ids when they are non-null.
     */
    public String ab_test_group_app_id;
    public String ab_test_id;

public class AdNetwork {
    public String ad_network_id;
    public BiddingAppConfig bidding_app_config;
    public List<AggregatorManagedNetworkAppConfig> agg_managed_network_app_config;
    public List<AdUnit> ad_units;

  }

  public class BiddingAppConfig {
      public String app_id;
      public String app_key;
      public String app_signature;
      public String sdk_key;
      public String game_id;
      public String source_id;
      public String api_key;
      public String account_id;
      public String publisher_key;
      public String publisher_id;
      public boolean enable_bid_caching;
      public boolean zero_impact_preload;
      public boolean enable_hybrid_loading;

      /**
       * Returns app_id, or publisher_key when app_id is null or empty. The result can still be
       * null.
       */
      public String GetAppId(String network) {
          return (app_id == null || app_id.isEmpty()) ? publisher_key : app_id;
      }

      /**
       * The value goes through a chain in this order: publisher_id, then app_key, then
       * app_signature, sdk_key, game_id, source_id, account_id and api_key. Each step is skipped
       * while the value so far is non-empty. For "chartboost", app_signature replaces even a set
       * publisher_id. If app_signature is empty, the chain goes on. Example: chartboost with
       * publisher_id "p", an empty app_signature and sdk_key "s" returns "s". network must not be
       * null, because equals is called on it.
       */
      public String GetAppKey(String network) {
          String appKey = (publisher_id != null && !publisher_id.isEmpty()) ? publisher_id : app_key;
          appKey = ((appKey == null || appKey.isEmpty()) || network.equals("chartboost")) ? app_signature : appKey;
          appKey = ((appKey == null || appKey.isEmpty()) ? sdk_key : appKey);
          appKey = ((appKey == null || appKey.isEmpty()) ? game_id : appKey);
          appKey = ((appKey == null || appKey.isEmpty()) ? source_id : appKey);
          appKey = ((appKey == null || appKey.isEmpty()) ? account_id : appKey);
          appKey = ((appKey == null || appKey.isEmpty()) ? api_key : appKey);

          return appKey;
      }
  }

  public class AggregatorBiddingAppConfig {
      public String app_id;
      public String app_key;
      public String game_id;
      public boolean is_active;
      public boolean multiple_requests_per_impression_allowed;

      /**
       * Takes the first value that is neither null nor empty, in the order app_id, game_id,
       * app_key. Otherwise it returns the last one tried.
       */
      public String GetAppID() {
          String appID = app_id;
          appID = ((appID == null || appID.isEmpty()) ? game_id : appID);
          appID = ((appID == null || appID.isEmpty()) ? app_key : appID);
          return appID;
      }
  }

  public class AggregatorPlacementsConfig {
      public String ad_unit_id;
      public String placement_reference_id;
      public String slot_uuid;

      /**
       * Uses ad_unit_id unless it is null or empty, and then slot_uuid.
       */
      public String GetPlacementID() {
          return (ad_unit_id == null || ad_unit_id.isEmpty()) ? slot_uuid : ad_unit_id;
      }
  }

    public class AggregatorManagedNetworkPlacementConfig {
        public String ad_network_id;
        public AggregatorPlacementsConfig bidding_placements_configs;
    }

public class AggregatorManagedNetworkAppConfig {
    public String ad_network_id;
    public AggregatorBiddingAppConfig bidding_app_config;
  }

  public class BannerConfig {
      public int refresh_interval;
      public int waterfall_timeout;
  }

  // Class to represent the 'ad_units' within the 'ad_networks' array
  public class AdUnit {
      public String id;
      public String ad_type;
      public List<BiddingPlacementsConfigs> bidding_placements_configs;
      public List<AggregatorManagedNetworkPlacementConfig> agg_managed_network_placements;
      public int max_cached_items;
      public int max_cached_items_hard;
      public boolean allow_hard_caching;
      public float percentage_uplift;
      public BannerConfig banner_config;
      public float waterfall_placement_threshold;
  }

  public class BiddingPlacementsConfigs
  {
    public String unit_id;

    public String ad_location;

    public String ad_unit_id;

    public String ad_space_id;

    public String position;

    public String slot_uuid;
    public String placement_id;
    public String placement_reference_id;

    public int close_button_delay;

    /**
     * Returns the first non-null value in the order placement_reference_id, ad_space_id,
     * slot_uuid, ad_location, placement_id, ad_unit_id, position. Unlike the other getters, only
     * null is skipped here, so an empty string stops the chain and is returned. unit_id is never
     * part of this chain.
     */
    public String GetPlacementId() {
        String result = placement_reference_id;
        result = (result == null) ? ad_space_id : result;
        result = (result == null) ? slot_uuid : result;
        result = (result == null) ? ad_location : result;
        result = (result == null) ? placement_id : result;
        result = (result == null) ? ad_unit_id : result;
        result = (result == null) ? position : result;
        return result;
    }

    public String GetUnitId() {
      return unit_id;
    }
  }
}
