/*
 * Builds the pieces of an ad request that describe the device, its location and content to block,
 * using OpenRTB-style field names such as dnt, ifa, geo and devicetype. getDeviceMapInfo gathers
 * values from DeviceUtils and the shared UtilityClass activity, nests the map from getLocationData
 * under geo, and puts the carrier through getCarrierName. getCarrierName lowercases the reported
 * carrier and maps it to the longest matching entry of a fixed carrier list, with a fixed
 * fallback. It caches the result in the instance, so the carrier is worked out once per container.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import android.app.Activity;

import com.cybetix.almadaplugin.Utility.DeviceUtils;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdRequestParametersContainer {


    /**
     * Cache for getCarrierName. Once it is set, every later call on this instance returns it,
     * whatever name is passed.
     */
    private String currentCarrier = null;
    /**
     * A new array is built on each call, so a caller may change the one it gets without affecting
     * later calls. The entries are IAB content category codes.
     */
    public String[] getBlockedContentList() {
        return new String[]{
                "IAB8-18", "IAB25-6", "IAB23-8", "IAB26-2", "IAB12-2", "IAB3-7", "IAB23-2", "IAB7-9", "IAB7-21", "IAB7-25",
                "IAB7-26", "IAB7-30", "IAB25-2", "IAB7-10", "IAB11-3", "IAB25-7", "IAB7-6", "IAB26-3", "IAB11-4",
                "IAB7-29", "IAB23-7", "IAB7-2", "IAB23-3", "IAB7-39", "IAB7-20", "IAB7-18", "IAB7-14", "IAB19-3",
                "IAB11-5", "IAB23-1", "IAB7-44", "IAB9-25", "IAB11-2", "IAB7-3", "IAB23-4", "IAB25-5", "IAB17-18",
                "IAB7-34", "IAB7-7", "IAB25-1", "IAB23-9", "IAB9-9", "IAB23-10", "IAB25-4", "IAB7-23", "IAB7-12",
                "IAB7-37", "IAB7-41", "IAB11-1", "IAB8-5", "IAB12-3", "IAB6-7", "IAB23-6", "IAB7-16", "IAB23-5",
                "IAB7-4", "IAB26-1", "IAB7-8", "IAB7-13", "IAB25-3", "IAB26-4", "IAB7-42", "IAB7-11", "IAB7-24",
                "IAB7-22", "IAB7-36", "IAB7-5", "IAB14-1", "IAB12-1", "IAB13-2", "IAB15-1", "IAB15-5"
        };
    }

    /**
     * Reads the activity from the UtilityClass singleton, so that field must be set before this is
     * called. Each call builds a new map and calls DeviceUtils again, except for the carrier,
     * which comes from the instance cache.
     */
    public Map<String, Object> getDeviceMapInfo() {
        Activity activity = UtilityClass.getInstance().activity;

        Map<String, Object> deviceMap = new HashMap<>();
        // dnt is always 0 and js always 1; neither depends on the device.
        deviceMap.put("dnt", 0);
        deviceMap.put("w", DeviceUtils.getPhysicalDeviceWidthInPixels(activity));
        deviceMap.put("h", DeviceUtils.getPhysicalDeviceHeightInPixels(activity));
        deviceMap.put("lmt", DeviceUtils.isLimitAdTrackingEnabled());
        deviceMap.put("pxratio", DeviceUtils.getPPXRatio(activity));
        deviceMap.put("ua", DeviceUtils.getBrowserUserAgent());
        deviceMap.put("ifa", DeviceUtils.getDeviceIFA(activity));
        // The raw carrier goes through getCarrierName, so after the first call this value no
        // longer follows changes in the device carrier.
        deviceMap.put("carrier", getCarrierName(DeviceUtils.getDeviceCarrier(activity)));
        deviceMap.put("language", DeviceUtils.getDeviceLanguage(activity));
        deviceMap.put("make", DeviceUtils.getBrand());
        deviceMap.put("model", DeviceUtils.getModel());
        deviceMap.put("os", "Android");
        deviceMap.put("osv", DeviceUtils.getAndroidVersion());
        deviceMap.put("js", 1);
        deviceMap.put("connectiontype", DeviceUtils.getConnectionType(activity));
        deviceMap.put("devicetype", DeviceUtils.getDeviceType(activity));
        deviceMap.put("geo", getLocationData());
        deviceMap.put("hwv", DeviceUtils.getDeviceHwv());
        deviceMap.put("ppi", DeviceUtils.getDevicePpi(activity));

        // ifv is nested under ext instead of sitting at the top level with ifa.
        Map<String, Object> subMap = new HashMap<>();
        subMap.put("ifv", DeviceUtils.getDeviceIFV(activity));
        deviceMap.put("ext", subMap);

        return deviceMap;
    }

    /**
     * Only country comes from the device. The other fields hold fixed values, with lat and lon as
     * the string "0" rather than numbers.
     */
    public Map<String, Object> getLocationData() {
        Map<String, Object> locationInfoData = new HashMap<>();


        locationInfoData.put("lat", "0");
        locationInfoData.put("lon", "0");
        locationInfoData.put("country", UtilityClass.getInstance().getThreeDigitCountryCode());
        locationInfoData.put("metro", "");
        locationInfoData.put("region", "");
        locationInfoData.put("city", "");
        locationInfoData.put("zip", "");
        locationInfoData.put("type", 2);
        locationInfoData.put("ipservice", 3);

        // org and isp are fixed strings here and do not depend on getCarrierName.
        Map<String, String> extMap = new HashMap<>();
        extMap.put("org", "VERIZON");
        extMap.put("isp", "VERIZON");

        locationInfoData.put("ext", extMap);

        return locationInfoData;
    }
    /**
     * Order of checks: the cached value wins, an empty name falls back to uppercase "VERIZON", and
     * otherwise the name is matched against the list. A null name with nothing cached throws
     * NullPointerException at isEmpty.
     */
    public String getCarrierName(String carrierName) {

        if (currentCarrier != null) {
            return currentCarrier;
        }

        if (carrierName.isEmpty()) {
            currentCarrier = "VERIZON";
            return currentCarrier;
        }

        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so letters such
        // as "I" fold to the same forms the list uses.
        currentCarrier = carrierName.toLowerCase(Locale.ENGLISH);
        String[] carrierArray = getCarrierArrayLowerCase();

        // This is a substring test, and the longest entry the name contains wins. For example,
        // "Reliance Jio" becomes "reliance jio", which matches "reliance jio" rather than
        // "reliance". Short entries such as "3" or "ee" win only when no longer entry matches.
        String matchedCarrier = null;
        for (String carrierItem : carrierArray) {
            // The strict greater-than means that when two contained entries have the same length,
            // the one earlier in the array is kept.
            if (currentCarrier.contains(carrierItem) && (matchedCarrier == null || carrierItem.length() > matchedCarrier.length())) {
                matchedCarrier = carrierItem;
            }
        }
        if (matchedCarrier != null) {
            currentCarrier = matchedCarrier;
            return currentCarrier;
        }

        // A name that contains no entry is cached as uppercase "VERIZON", while matched names are
        // returned in lowercase, so callers see both cases.
        currentCarrier = "VERIZON";
        return currentCarrier;
    }

    /**
     * Repeated entries never change the result, because a later match must be longer to count.
     */
    private String[] getCarrierArrayLowerCase() {
        // Every entry is lowercase, which the contains test relies on after the name is
        // lowercased. The array is rebuilt on each call.
        return new String[]{
                "ntt docomo", "kddi/au", "vodafone", "rakuten mobile", "t-mobile", "vodafone", "e-plus", "o2", "1&1",
                "t-mobile", "vodafone", "o2", "ee", "hutchinson", "at&t", "sprint", "verizon", "t-mobile", "nextel",
                "metro pcs", "cellular south", "charter", "cincinnati bell", "clearsky mobile media", "ntelos",
                "union", "c spire", "supercarrier", "china mobile", "china telecom", "ucweb", "unicom", "telecom italia",
                "vodafone", "wind", "3", "orange", "sfr", "bouygues telecom", "free mobile", "airtel", "vodafone",
                "vi india", "bsnl", "idea", "tata docomo", "mtnl", "reliance", "reliance jio", "o2", "meteor", "vodafone",
                "eircom", "optus mobile", "telstra", "vodafone", "tpg", "proximus", "base", "mobistar", "telefonica",
                "vodafone", "orange", "yoigo", "kpn", "vodafone", "t-mobile", "tele2", "swisscom", "salt", "sunrise",
                "vodafone", "cosmote", "wind", "vimpelcom", "megafon", "mobile telesystems ojsc", "tele 2", "mts",
                "skylink", "supercarrier", "tele 2", "3", "telia", "telenor", "t-mobile", "vodafone", "pannon",
                "sk telecom", "lg telecom", "kt", "vodafone", "tmn", "optimus", "tdc", "sonofon", "telia", "t-mobile",
                "a1", "3", "singtel", "m1", "starhub", "long distance & mobile business group", "taiwan mobile",
                "far eastone", "vibo", "rogers", "telus", "bell canada", "rim", "sasktel", "videotron", "wind", "radiolinja",
                "dna", "ts finland datanet", "vodacom", "mtn", "cell c", "neotel", "telkom", "telenor", "netcom",
                "ice", "plus gsm", "pkt centertel (orange)", "project 4", "plus", "eranet", "du", "etisalat", "claro",
                "movistar", "personal", "nextel", "claro", "oi", "tim", "vivo", "claro", "entel", "movistar", "comcel",
                "movistar", "tigo", "o2", "t-mobile", "vodafone", "u:fon", "3", "pccw mobile", "smartone", "3",
                "indosat", "telkomsel", "xl", "smart", "iusacell", "movistar", "at&t", "telcel", "celcom", "digi",
                "maxis", "u mobile", "telekom malaysia", "yes", "time", "glo mobile", "mtn", "etisalat", "zain",
                "2degrees", "vodafone", "telecom", "telstraclear", "globe", "smart", "mobitel", "ais", "dtac", "true move",
                "thai mobile", "true", "avea", "turkcell", "vodafone", "turktelecom", "irancell", "jawwal", "orange",
                "cellcom", "pelephone", "mirs", "golan telecom", "vietel", "vinaphone", "mobifone", "vietnamobile",
                "vodafone", "etisalat", "mobinil", "safaricom", "airtel", "telkom kenya", "zantel", "vodacom", "zain",
                "tigo", "vodafone", "qtel", "batelco", "zain", "viva", "zain", "wataniya", "viva", "al jawal", "mobily",
                "zain", "kyivstar", "mts", "lifecell", "utel", "movistar", "nextel", "claro", "movilnet", "movistar",
                "digitel", "ancel", "movistar", "porta", "cable & wireless", "claro", "movistar", "ice", "claro",
                "orange", "orange", "vodafone", "iam", "meditel", "inwi", "ooredoo", "omantel", "telenor", "jazz",
                "zong", "ufone", "grameenphone", "banglalink", "robi", "dialog", "telenor", "mpt", "ooredoo", "mytel",
                "mtn", "vodafone", "airteltigo", "roshan", "etisalat", "mtn", "afghan wireless", "orange", "mtn",
                "moov", "orange", "mtn", "nexttel", "orange", "vodacom", "africell", "airtel", "orange", "tigo",
                "expresso", "ncell", "nepal telecom", "smart telecom", "ooredoo", "mobilis", "djezzy", "zain",
                "umniah", "orange", "zain iraq", "asiacell", "vivacom", "a1", "yettel", "telekom srbija", "yettel srbija",
                "a1 srbija"
        };
    }

}
