/*
 * Holds an ad request response as typed waterfall entries, alongside the same entries in raw map
 * form, with the request id, session id and a waterfall checksum. Config resolves one id from many
 * optional fields by a fixed priority, and the raw list can be searched by entry id to get the map
 * form of a typed entry.
 */
package com.cybetix.almadaplugin.Data;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

/**
 * Parser of data being received from the ad request call
 */
public class AdResponseData {

    public class Waterfall {
        public String id;
        public boolean cached_ad;
        public int indexInWaterfall;
        public String ad_network_id;
        public String type;
        public Config config;
        public Bid bid;
        public float price;
        public JsonObject bid_response;
        public boolean must_show;
        public boolean waterfall_second_auction;
        public boolean is_aggregator;
        public String original_ads_request_id;
        public String original_app_session_id;

        public boolean isExecuted;

        public boolean late_loaded;
        public boolean enable_multi_threading;

        public int timeout;

        public int auction_loop_index;

    }
 public class Bid {
        public String id;
        public String impid;
        public float price;
        public String adm;
        public String nurl;
        public String burl;
        public String lurl;
    }
    public class Config {
        public int close_button_delay;
        public float cpm_price;
        public String ad_unit_id;
        public String ad_space_id;
        public String unit_id;
        public String placement_id;
        public String placement_reference_id;
        public String instance_id;
        public String zone_id;
        public String slot_id;
        public Placement placement;
        public String position;
        public boolean is_active;
        public String ad_location;

        /**
         * Returns the first candidate in array order that is neither null nor empty, and falls
         * back to position, which may itself be null. For example, placement_reference_id "" with
         * ad_space_id "A" gives "A". Nested placement fields count only when placement is
         * non-null; otherwise those slots are null and skipped.
         */
        public String GetId()
        {
            String[] idCandidates = {
                placement_reference_id, ad_space_id, ad_unit_id, placement_id, 
                placement != null ? placement.slot_uuid : null,
                placement != null ? placement.placement_reference_id : null,
                placement != null ? placement.ad_space_id : null,
                ad_location,
                placement != null ? placement.ad_location : null,
                zone_id, slot_id, instance_id,
                placement != null ? placement.placement_id : null,
                placement != null ? placement.ad_unit_id : null
            };

            for (String candidate : idCandidates) {
                if (candidate != null && !candidate.isEmpty()) {
                    return candidate;
                }
            }
            
            return position;

        }

        /**
         * Root unit_id wins; placement.unit_id is used only when the root value is null or empty
         * and placement exists, so the result can still be null or empty.
         */
        public String GetUnitId()
        {
            String unitId = unit_id;
            
            // Some networks may send back the unit_id in the placement structure instead of the root
            
            if (placement != null && (unitId == null || unitId.isEmpty()))
            {
                unitId = placement.unit_id;
            }

            return unitId;
        }
    }

    public class Placement {
        public String placement_reference_id;
        public String placement_id;
        public String unit_id;
        public String slot_uuid;
        public String ad_space_id;
        public String ad_unit_id;
        public String ad_location;
    }

    public String ads_request_id;
    public String sessionId;
    public List<Waterfall> waterfall;
    public List<Object> rawWaterfall;
    public String waterfall_checksum;

    public Map<String, Object> GetRawWaterfallWithWaterfallId(String id) {


        if (rawWaterfall != null) {

            // The raw list is cast to LinkedTreeMap elements, the map type Gson builds for JSON
            // objects read as Object; an element of any other type throws ClassCastException
            // during iteration.
            for (LinkedTreeMap<String, Object> item : (List<LinkedTreeMap<String, Object>>) (Object) rawWaterfall) {

                // Returns the first entry whose stored "id" value equals the argument, so with
                // duplicate ids only the earliest is found.
                if (item.get("id").equals(id)) {
                    return item;
                }
            }
        }
        // Null when rawWaterfall is null or no entry matches.
        return null;
    }
}
