/*
 * Keeps process-wide state for the ad plugin behind a lazily created singleton: the host activity,
 * the resolved country code, A/B test ids saved in SharedPreferences, unit-test switches and
 * headers, and a map of running timeouts. setUnityActivity must run first, because country lookup
 * and initSharedPreferences both read the activity, and the A/B setters need initSharedPreferences
 * to have filled sharedPrefs. The country comes from the last known location through Geocoder,
 * then from the SIM or network ISO, and finally defaults to "US". The impression builders merge
 * this shared state with per-ad data into AlmadaAdInfo records, and getImpressionDataJson turns
 * those records into JSON with Gson.
 */
package com.cybetix.almadaplugin.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UtilityClass
{
    /**
     * Created on the first call to getInstance; every later call returns this same object.
     */
    private static UtilityClass instance;
    private final String PREFS_NAME = "AlmadaPrefs";
    private final String AB_TEST_GROUP_APP_ID_KEY = "ab_test_group_app_id";
    private final String AB_TEST_ID_KEY = "ab_test_id";
    private SharedPreferences sharedPrefs;
    private String abTestGroupId;
    private String abTestId;
    public Activity activity;
    public String countryCode;
    public String appVersion;
    public String bundleId;
    public String unitySdkVersion;
    /**
     * getUrlBasedOnEnvironment treats only "LIVE" and "DEBUG_LIVE" as live, so this default and
     * any other value select the UAT base.
     */
    public String environmentType = "UAT";
    public String userId = "CustomUser123";
    public String sesssionID = "test";
    public String appInstallID = "test";
    /**
     * When true, getUrlBasedOnEnvironment always uses the UAT base, whatever environmentType
     * holds.
     */
    private boolean isUnitTestModeActive = false;
    private boolean adjustBidAdsRevenueForUnitTests;
    private boolean loadOnlyWaterfallAds;
    private boolean shouldTimeoutImmediately;
    private String appInitRequestUnitTestHeader;
    private String adsRequestUnitTestHeader;
    private String waterfallReportRequestUnitTestHeader;
    private String deliveryReportRequestUnitTestHeader;
    /**
     * Static and single-threaded, so tasks posted through postBackgroundTask run one at a time, in
     * the order they were submitted, for every caller in the process.
     */
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * doesAdNetworkPlacementBidNeedUpdated matches these names exactly, so case matters.
     */
    private final List<String> adNetworksToUpdateBidFor = new ArrayList<>(Arrays.asList(
            "google_ad_manager", "google_ad_mob", "bidmachine"
    ));

    /**
     * Maps ISO 3166 alpha-2 codes to alpha-3 codes, for example "GB" to "GBR". The keys are
     * upper-case, and a code missing from the table looks up as null. Double-brace initialization
     * builds an anonymous HashMap subclass for each instance.
     */
    private HashMap<String, String> threeDigitCountryCodes = new HashMap<String, String>() {{
        put("AF", "AFG"); put("AX", "ALA"); put("AL", "ALB"); put("DZ", "DZA"); put("AS", "ASM");
        put("AD", "AND"); put("AO", "AGO"); put("AI", "AIA"); put("AQ", "ATA"); put("AG", "ATG");
        put("AR", "ARG"); put("AM", "ARM"); put("AW", "ABW"); put("AU", "AUS"); put("AT", "AUT");
        put("AZ", "AZE"); put("BS", "BHS"); put("BH", "BHR"); put("BD", "BGD"); put("BB", "BRB");
        put("BY", "BLR"); put("BE", "BEL"); put("BZ", "BLZ"); put("BJ", "BEN"); put("BM", "BMU");
        put("BT", "BTN"); put("BO", "BOL"); put("BA", "BIH"); put("BW", "BWA"); put("BV", "BVT");
        put("BR", "BRA"); put("IO", "IOT"); put("BN", "BRN"); put("BG", "BGR"); put("BF", "BFA");
        put("BI", "BDI"); put("KH", "KHM"); put("CM", "CMR"); put("CA", "CAN"); put("CV", "CPV");
        put("KY", "CYM"); put("CF", "CAF"); put("TD", "TCD"); put("CL", "CHL"); put("CN", "CHN");
        put("CX", "CXR"); put("CC", "CCK"); put("CO", "COL"); put("KM", "COM"); put("CG", "COG");
        put("CD", "COD"); put("CK", "COK"); put("CR", "CRI"); put("CI", "CIV"); put("HR", "HRV");
        put("CU", "CUB"); put("CY", "CYP"); put("CZ", "CZE"); put("DK", "DNK"); put("DJ", "DJI");
        put("DM", "DMA"); put("DO", "DOM"); put("EC", "ECU"); put("EG", "EGY"); put("SV", "SLV");
        put("GQ", "GNQ"); put("ER", "ERI"); put("EE", "EST"); put("ET", "ETH"); put("FK", "FLK");
        put("FO", "FRO"); put("FJ", "FJI"); put("FI", "FIN"); put("FR", "FRA"); put("GF", "GUF");
        put("PF", "PYF"); put("TF", "ATF"); put("GA", "GAB"); put("GM", "GMB"); put("GE", "GEO");
        put("DE", "DEU"); put("GH", "GHA"); put("GI", "GIB"); put("GR", "GRC"); put("GL", "GRL");
        put("GD", "GRD"); put("GP", "GLP"); put("GU", "GUM"); put("GT", "GTM"); put("GG", "GGY");
        put("GN", "GIN"); put("GW", "GNB"); put("GY", "GUY"); put("HT", "HTI"); put("HM", "HMD");
        put("VA", "VAT"); put("HN", "HND"); put("HK", "HKG"); put("HU", "HUN"); put("IS", "ISL");
        put("IN", "IND"); put("ID", "IDN"); put("IR", "IRN"); put("IQ", "IRQ"); put("IE", "IRL");
        put("IM", "IMN"); put("IL", "ISR"); put("IT", "ITA"); put("JM", "JAM"); put("JP", "JPN");
        put("JE", "JEY"); put("JO", "JOR"); put("KZ", "KAZ"); put("KE", "KEN"); put("KI", "KIR");
        put("KP", "PRK"); put("KR", "KOR"); put("KW", "KWT"); put("KG", "KGZ"); put("LA", "LAO");
        put("LV", "LVA"); put("LB", "LBN"); put("LS", "LSO"); put("LR", "LBR"); put("LY", "LBY");
        put("LI", "LIE"); put("LT", "LTU"); put("LU", "LUX"); put("MO", "MAC"); put("MK", "MKD");
        put("MG", "MDG"); put("MW", "MWI"); put("MY", "MYS"); put("MV", "MDV"); put("ML", "MLI");
        put("MT", "MLT"); put("MH", "MHL"); put("MQ", "MTQ"); put("MR", "MRT"); put("MU", "MUS");
        put("YT", "MYT"); put("MX", "MEX"); put("FM", "FSM"); put("MD", "MDA"); put("MC", "MCO");
        put("MN", "MNG"); put("ME", "MNE"); put("MS", "MSR"); put("MA", "MAR"); put("MZ", "MOZ");
        put("MM", "MMR"); put("NA", "NAM"); put("NR", "NRU"); put("NP", "NPL"); put("NL", "NLD");
        put("AN", "ANT"); put("NC", "NCL"); put("NZ", "NZL"); put("NI", "NIC"); put("NE", "NER");
        put("NG", "NGA"); put("NU", "NIU"); put("NF", "NFK"); put("MP", "MNP"); put("NO", "NOR");
        put("OM", "OMN"); put("PK", "PAK"); put("PW", "PLW"); put("PS", "PSE"); put("PA", "PAN");
        put("PG", "PNG"); put("PY", "PRY"); put("PE", "PER"); put("PH", "PHL"); put("PN", "PCN");
        put("PL", "POL"); put("PT", "PRT"); put("PR", "PRI"); put("QA", "QAT"); put("RE", "REU");
        put("RO", "ROU"); put("RU", "RUS"); put("RW", "RWA"); put("BL", "BLM"); put("SH", "SHN");
        put("KN", "KNA"); put("LC", "LCA"); put("MF", "MAF"); put("PM", "SPM"); put("VC", "VCT");
        put("WS", "WSM"); put("SM", "SMR"); put("ST", "STP"); put("SA", "SAU"); put("SN", "SEN");
        put("RS", "SRB"); put("SC", "SYC"); put("SL", "SLE"); put("SG", "SGP"); put("SK", "SVK");
        put("SI", "SVN"); put("SB", "SLB"); put("SO", "SOM"); put("ZA", "ZAF"); put("GS", "SGS");
        put("SS", "SSD"); put("ES", "ESP"); put("LK", "LKA"); put("SD", "SDN"); put("SR", "SUR");
        put("SJ", "SJM"); put("SZ", "SWZ"); put("SE", "SWE"); put("CH", "CHE"); put("SY", "SYR");
        put("TW", "TWN"); put("TJ", "TJK"); put("TZ", "TZA"); put("TH", "THA"); put("TL", "TLS");
        put("TG", "TGO"); put("TK", "TKL"); put("TO", "TON"); put("TT", "TTO"); put("TN", "TUN");
        put("TR", "TUR"); put("TM", "TKM"); put("TC", "TCA"); put("TV", "TUV"); put("UG", "UGA");
        put("UA", "UKR"); put("AE", "ARE"); put("GB", "GBR"); put("US", "USA"); put("UM", "UMI");
        put("UY", "URY"); put("UZ", "UZB"); put("VU", "VUT"); put("VE", "VEN"); put("VN", "VNM");
        put("VG", "VGB"); put("VI", "VIR"); put("WF", "WLF"); put("EH", "ESH"); put("YE", "YEM");
        put("ZM", "ZMB"); put("ZW", "ZWE");
    }};

    public UtilityClass()
    {

    }

    /**
     * The first call creates the instance; the check and the assignment have no locking around
     * them.
     */
    public static UtilityClass getInstance()
    {
        if(instance == null)
        {
            instance = new UtilityClass();
        }

        return instance;
    }

    /**
     * The country is resolved here, once the location and SIM lookups have an activity to use.
     */
    public void setUnityActivity(Activity activity)
    {
        this.activity = activity;

        // loadCountryCode resolves the country only while countryCode is null or empty, so a later
        // activity does not change a code that is already set.
        loadCountryCode();
    }

    /**
     * Reads the activity, so it must follow setUnityActivity. Either id stays null if it was never
     * saved or was removed.
     */
    public void initSharedPreferences() {
        sharedPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        abTestGroupId = sharedPrefs.getString(AB_TEST_GROUP_APP_ID_KEY, null);
        abTestId = sharedPrefs.getString(AB_TEST_ID_KEY, null);
    }

    /**
     * The in-memory value changes at once, and apply writes to disk in the background. Passing
     * null removes the key, so the next initSharedPreferences reads null rather than an old id.
     * sharedPrefs must already be set by initSharedPreferences.
     */
    public void setAbTestGroupId(String id) {
        this.abTestGroupId = id;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (id != null) {
            editor.putString(AB_TEST_GROUP_APP_ID_KEY, id);
        } else {
            editor.remove(AB_TEST_GROUP_APP_ID_KEY);
        }
        editor.apply();
    }

    /**
     * Works like setAbTestGroupId, but for the test id key.
     */
    public void setAbTestId(String id) {
        this.abTestId = id;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (id != null) {
            editor.putString(AB_TEST_ID_KEY, id);
        } else {
            editor.remove(AB_TEST_ID_KEY);
        }
        editor.apply();
    }

    public String getAbTestGroupId() {
        return abTestGroupId;
    }

    public String getAbTestId() {
        return abTestId;
    }

    /**
     * Maps each process id to its running handler. startTimeBasedProcess creates the map on first
     * use, so it is null until then.
     */
    public Map<String, TimeBasedProcessHandler> timeBasedProcesses;

    private void loadCountryCode()
    {
        // An empty string counts as unresolved, the same as null.
        if(this.countryCode == null || this.countryCode.isEmpty())
             this.countryCode = getCountry();
    }

    public boolean isUnitTestModeActive()
    {
        return this.isUnitTestModeActive;
    }

    public void setAdjustBidAdsRevenueForUnitTests(boolean adjustBidAdsRevenueForUnitTests)
    {
        this.adjustBidAdsRevenueForUnitTests = adjustBidAdsRevenueForUnitTests;
    }

    public boolean shouldAdjustBidAdsRevenueForUnitTests()
    {
        return this.adjustBidAdsRevenueForUnitTests;
    }

    public void setLoadOnlyWaterfallAds(boolean loadOnlyWaterfallAds)
    {
        this.loadOnlyWaterfallAds = loadOnlyWaterfallAds;
    }

    public boolean getLoadOnlyWaterfallAds() {
        return this.loadOnlyWaterfallAds;
    }

    public void setTimeoutImmediately(boolean shouldTimeoutImmediately)
    {
        this.shouldTimeoutImmediately = shouldTimeoutImmediately;
    }

    public boolean getTimeoutImmediately() {
        return this.shouldTimeoutImmediately;
    }

    /**
     * Switching this on also sends getUrlBasedOnEnvironment to the UAT base.
     */
    public void activateUnitTestsMode(boolean activate)
    {
        this.isUnitTestModeActive = activate;
    }

    public String getAppInitRequestHeader()
    {
        return this.appInitRequestUnitTestHeader;
    }
    public void setAppInitRequestHeader(String header)
    {
        this.appInitRequestUnitTestHeader = header;
    }

    public String getAdsRequestHeader()
    {
        return this.adsRequestUnitTestHeader;
    }
    public void setAdsRequestHeader(String header)
    {
        this.adsRequestUnitTestHeader = header;
    }

    public String getWaterfallReportRequestHeader()
    {
        return this.waterfallReportRequestUnitTestHeader;
    }
    public void setWaterfallReportRequestHeader(String header)
    {
        this.waterfallReportRequestUnitTestHeader = header;
    }

    public String getDeliveryReportRequestHeader() {
        return deliveryReportRequestUnitTestHeader;
    }

    public void setDeliveryReportRequestHeader(String deliveryReportRequestUnitTestHeader)
    {
        this.deliveryReportRequestUnitTestHeader = deliveryReportRequestUnitTestHeader;
    }

    /**
     * Builds a new Gson with default settings, which leaves null fields out of the JSON.
     */
    public String getImpressionDataJson(AlmadaAdInfo almadaAdInfo)
    {
        Gson gson = new Gson();

        return gson.toJson(almadaAdInfo);
    }

    /**
     * Only one handler is kept per processId. Starting an id that is already running stops the old
     * handler and replaces it.
     */
    public void startTimeBasedProcess(String processId, float timeoutInSeconds, TimeBasedProcessHandler.ITimeOutComplete timeOutComplete)
    {
        if(timeBasedProcesses == null)
        {
            // The map is created before the timeout check, so it exists even when the first call
            // returns early.
            timeBasedProcesses = new HashMap<>();
        }

        // A zero or negative timeout calls onSuccess straight away on the caller's thread and
        // registers nothing. For example, 0 completes at once with no handler.
        if(timeoutInSeconds <= 0) {
            timeOutComplete.onSuccess();
            return;
        }

        if(timeBasedProcesses.containsKey(processId))
        {
            // The old handler gets onStopRequest before the new one is stored under the same key.
            timeBasedProcesses.get(processId).onStopRequest();
            timeBasedProcesses.remove(processId);
        }

        TimeBasedProcessHandler timeBasedProcessHandler = new TimeBasedProcessHandler();
        timeBasedProcessHandler.onStartTask(timeoutInSeconds, timeOutComplete);

        timeBasedProcesses.put(processId, timeBasedProcessHandler);
    }

    /**
     * Does nothing when the map was never created, the id is null or empty, or the id is unknown.
     * A null entry is removed without a stop call.
     */
    public void stopTimeBasedProcess(String processId)
    {
        if(timeBasedProcesses == null || processId == null || processId.isEmpty())
            return;

        if(timeBasedProcesses.containsKey(processId))
        {
            if(timeBasedProcesses.get(processId) != null)
                timeBasedProcesses.get(processId).onStopRequest();

            timeBasedProcesses.remove(processId);
        }
    }

    public long retryBannersRequestAfterLostBidInSeconds;

    /**
     * Tries three sources in order: the last known location (which needs location permission),
     * then the SIM or network ISO, then "US". The SIM path returns lower-case codes, which
     * getThreeDigitCountryCode handles by upper-casing.
     */
    private String getCountry() {
        String country = "";

        // Try to get the country based on location
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Without location permission, use the default country
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without either location permission, this returns "US" at once and never
                    // tries the telephony fallback.
                    return "US";
                }

                // Try to get last known location
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The GPS fix is preferred, and the network provider is asked only when GPS has no
                // cached fix. Both calls read cached fixes only, so both can be null on a device
                // that has no recent location.
                if (lastKnownLocation == null) {
                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (lastKnownLocation != null) {

                    Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

                    // Requests at most one address. Geocoder failures such as IOException go to
                    // the catch block, leaving country empty so the SIM lookup runs.
                    List<Address> addresses = geocoder.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        country = addresses.get(0).getCountryCode();
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and execution continues with country still "", so the fallbacks
            // below still apply.
            AlmadaLogger.getInstance().log("Error locating country: " + e.getMessage());
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
        }

        // If location is not available or did not return a country, fall back to SIM/network
        if (country == null || country.isEmpty()) {
            // Returns null when neither source gives a two-letter code, and the next check then
            // applies "US".
            country = getCountryBasedOnSimCardOrNetwork(activity);
        }

        // If the country is still not identified, use a default value
        if (country == null || country.isEmpty()) {
            country = "US"; // Default country value
        }

        return country;
    }

    /**
     * The SIM ISO is used when it has exactly two characters. The network ISO is used only when
     * the SIM value is unusable and the phone type is not CDMA. Both are returned lower-case, for
     * example a SIM "GB" becomes "gb". The result is null otherwise, and also when an exception is
     * thrown.
     */
    private static String getCountryBasedOnSimCardOrNetwork(Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simBasedISO = telephonyManager.getSimCountryIso();

            if (simBasedISO != null && simBasedISO.length() == 2) {
                return simBasedISO.toLowerCase();
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkBasedISO = telephonyManager.getNetworkCountryIso();
                if (networkBasedISO != null && networkBasedISO.length() == 2) {
                    return networkBasedISO.toLowerCase();
                }
            }
        } catch (Exception e) {
            AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
        }
        return null;
    }

    /**
     * Picks the live base only when unit-test mode is off and environmentType is "LIVE" or
     * "DEBUG_LIVE", then appends url. For example, "LIVE" with url "ads" gives the live base
     * followed by "ads", and "UAT" gives the UAT base followed by "ads".
     */
    public String getUrlBasedOnEnvironment(String url)
    {
        String baseURL = "https://bid-uat.example/";

        if (!isUnitTestModeActive && (environmentType.equals("LIVE") || environmentType.equals("DEBUG_LIVE")))
            baseURL = "https://bid-live.example/";

        // The system property "almada.backend" (e.g. "http://127.0.0.1:8080/") points the requests
        // at another server; the chosen host stays in the path: http://127.0.0.1:8080/bid-uat.example/
        String backend = System.getProperty("almada.backend");
        // This override is applied after the environment choice, so it redirects UAT and live
        // requests alike. The backend value is joined as-is, so it must include its own scheme and
        // a trailing slash.
        if (backend != null && !backend.isEmpty())
            baseURL = backend + baseURL.substring("https://".length());

        return baseURL + url;
    }

    /**
     * Returns a new map on each call, so a caller can add headers without changing what other
     * callers get.
     */
    public Map<String, String> getCommonHeadersForHTTPRequests()
    {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("accept", "application/json");
        headers.put("x-openrtb-version", "2.5");
        headers.put("x-authorization", "Bearer YOUR_API_TOKEN");

        return headers;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and adding 0.5f, so that
     * truncating to int rounds to the nearest value for non-negative input. For example, 50 dp at
     * density 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131.
     */
    public static int sizeToDevicePixels(Activity activity, int dp) {
        Resources r = activity.getResources();
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

    /**
     * Reads the waterfall entry at currentPlacementIndex three times, so the index must be within
     * responseData.waterfall. This overload is the one of the builders that also sets
     * placementAdUnit and currentPlacementIndex.
     */
    public AlmadaAdInfo buildImpressionData(String revenue, String ecpm, String adNetwork,
                                            String placement, AdNetworkData adNetworkData, int currentPlacementIndex)
    {
        String adsRequestId = adNetworkData.responseData.ads_request_id;

        AlmadaAdInfo almadaAdInfo = new AlmadaAdInfo();
        almadaAdInfo.country = this.countryCode;
        almadaAdInfo.revenue = revenue;
        almadaAdInfo.ecpm = ecpm;
        almadaAdInfo.adFormat = adNetworkData.adType;
        almadaAdInfo.adNetwork = adNetwork;
        almadaAdInfo.placement = placement;

        almadaAdInfo.adUnit = adNetworkData.adUnitId;
        almadaAdInfo.adUnitName = adNetworkData.responseData.waterfall.get(currentPlacementIndex).type;

        almadaAdInfo.adsRequestId = adsRequestId;
        almadaAdInfo.waterfallHash = adNetworkData.responseData.waterfall_checksum;
        almadaAdInfo.waterfallItemId = adNetworkData.responseData.waterfall.get(currentPlacementIndex).id;

        almadaAdInfo.abTestGroupAppId = getAbTestGroupId();
        almadaAdInfo.abTestId = getAbTestId();
        almadaAdInfo.placementAdUnit = adNetworkData.responseData.waterfall.get(currentPlacementIndex).config.GetUnitId();

        almadaAdInfo.currentPlacementIndex = currentPlacementIndex;

        return almadaAdInfo;
    }

    /**
     * The caller supplies adUnitName, waterfallItemId and adsRequestId instead of the builder
     * indexing the waterfall. placementAdUnit and currentPlacementIndex are not set here.
     */
    public AlmadaAdInfo buildImpressionData(String revenue, String ecpm, String adNetwork,
                                            String placement, AdNetworkData adNetworkData, String adUnitName, String waterfallItemId, String adsRequestId)
    {

        AlmadaAdInfo almadaAdInfo = new AlmadaAdInfo();
        almadaAdInfo.country = this.countryCode;
        almadaAdInfo.revenue = revenue;
        almadaAdInfo.ecpm = ecpm;
        almadaAdInfo.adFormat = adNetworkData.adType;
        almadaAdInfo.adNetwork = adNetwork;
        almadaAdInfo.placement = placement;

        almadaAdInfo.adUnit = adNetworkData.adUnitId;
        almadaAdInfo.adUnitName = adUnitName;

        almadaAdInfo.adsRequestId = adsRequestId;
        almadaAdInfo.waterfallHash = adNetworkData.responseData.waterfall_checksum;
        almadaAdInfo.waterfallItemId = waterfallItemId;

        almadaAdInfo.abTestGroupAppId = getAbTestGroupId();
        almadaAdInfo.abTestId = getAbTestId();

        return almadaAdInfo;
    }

    /**
     * Treats bid as an eCPM, so revenue is the value of one impression, bid divided by 1000. For
     * example, a bid of 2.5 gives ecpm "2.5" and revenue "0.0025". Float.toString switches to
     * scientific notation below 0.001, so a bid of 0.5 gives revenue "5.0E-4".
     */
    public AlmadaAdInfo buildImpressionDataFromSelectedAd(SelectedAdNetworkInfo info)
    {
        AlmadaAdInfo almadaAdInfo = new AlmadaAdInfo();
        almadaAdInfo.country = this.countryCode;
        almadaAdInfo.revenue = Float.toString(info.bid / 1000.0f);
        almadaAdInfo.ecpm = Float.toString(info.bid);
        almadaAdInfo.adFormat = info.adNetworkData.adType;
        almadaAdInfo.adNetwork = info.adNetworkFactory.getAdNetworkName();
        almadaAdInfo.placement = info.placementId;

        almadaAdInfo.adUnit = info.adNetworkData.adUnitId;
        almadaAdInfo.adUnitName = info.type;

        almadaAdInfo.adsRequestId = info.adRequestId;
        almadaAdInfo.waterfallHash = info.adNetworkData.responseData.waterfall_checksum;

        almadaAdInfo.waterfallItemId = info.waterfallId;

        almadaAdInfo.abTestGroupAppId = getAbTestGroupId();
        almadaAdInfo.abTestId = getAbTestId();

        return almadaAdInfo;
    }

    /**
     * Upper-cases countryCode before the lookup, so a SIM-derived "gb" still maps to "GBR". A code
     * missing from the table returns null, and countryCode must be non-null when this is called.
     */
    public String getThreeDigitCountryCode(){
        AlmadaLogger.getInstance().log("[ALMADA] Country Used: " + threeDigitCountryCodes.get(countryCode.toUpperCase()));
        return threeDigitCountryCodes.get(countryCode.toUpperCase());
    }

    public void postBackgroundTask(Runnable runnable)
    {
        // Once the executor is shut down, runnables are dropped without any error. submit keeps
        // any exception the runnable throws inside the returned Future, which is not read here.
        if (!UtilityClass.callbackExecutor.isShutdown()) {
            UtilityClass.callbackExecutor.submit(runnable);
        }
    }

    /**
     * True only for the three network names listed in adNetworksToUpdateBidFor.
     */
    public boolean doesAdNetworkPlacementBidNeedUpdated(String adNetworkName){
        return adNetworksToUpdateBidFor.contains(adNetworkName);
    }

    /**
     * Returns a new random UUID each call, as a 36-character string with hyphens.
     */
    public String getRandomGUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Multiplies by one plus the percentage as a fraction. For example, value 2.0 and percentage
     * 10 give 2.0 × 1.1 = 2.2, and a negative percentage lowers the value.
     */
    public float calculateUpliftedValue(float value, float percentage) {
        return value * (1 + (percentage / 100));
    }
}
