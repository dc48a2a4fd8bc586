/*
 * Builds the body of one ad request on a background AsyncTask, sends it to the environment's ads
 * endpoint and passes the result to the callbacks carried in AdsRequestData. The body is a tree of
 * HashMaps: one impression whose shape depends on the ad type, per-network configs from
 * createAdNetworksInfo, cached-ad and eCPM history from managers held by AdsRequestData, app,
 * device, user and consent data, and a competitor bid floor. The task reads the static
 * parametersContainer and consentManager that sendAdRequest sets in the base class, so it has to
 * be started through sendAdRequest. Failures and timeouts resend by calling sendAdRequest again on
 * the main looper after a delay kept in the shared static retryDelay.
 */
package com.cybetix.almadaplugin.AdsRequestAdNetworkContainers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cybetix.almadaplugin.CompetitorBidFloor.CompetitorBidFloorController;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AdsRequestData;
import com.cybetix.almadaplugin.Managers.AdNetworksManager;
import com.cybetix.almadaplugin.Utility.AlmadaAdConstants;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;
import com.cybetix.almadaplugin.Utility.HTTPRequestsManager;
import com.cybetix.almadaplugin.Utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AlmadaAdsHTTPRequest extends AlmadaAdsHTTPRequestBase {

    /**
     * Each execution builds and sends one request. A resend creates a new task with the same
     * AdsRequestData object, so fields changed here, such as currentRetryAttempt and adsRequestId,
     * carry over to the next attempt.
     */
    public static class adRequestBackgroundTask extends AsyncTask<Void, Void, Void> {
        private final AdsRequestData adsRequestData;
        private CompetitorBidFloorController competitorBidFloorController;

        public adRequestBackgroundTask(AdsRequestData adsRequestData, CompetitorBidFloorController competitorBidFloorController) {
            this.adsRequestData = adsRequestData;
            this.competitorBidFloorController = competitorBidFloorController;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The ads path is appended to whatever base URL UtilityClass picks for the current
            // environment.
            String httpRequestUrl = UtilityClass.getInstance().getUrlBasedOnEnvironment("ads/");

            // Only "banner" uses the "banner" impression key, and every other type uses "video".
            // For example, "interstitial" gives adType "video" with isinterstitial 1, while
            // "rewarded" gives "video" with isinterstitial 0.
            String adType = adsRequestData.adType.equals("banner") ? "banner" : "video";
            int isinterstitial = adsRequestData.adType.equals("interstitial") ? 1 : 0;

            //build our request body
            Map<String, Object> requestBody = new HashMap<>();
            // This id is reused on resends unless a 5xx failure has replaced it with a fresh GUID
            // in onFailure.
            requestBody.put("id",adsRequestData.adsRequestId);
            requestBody.put("at",1);
            requestBody.put("tmax", 1000);
            requestBody.put("allimps", 0);
            List<Object> impressionsList = new ArrayList<>();

            //assemble our imp dict, which gets added to the imp list under requestBody["imp"]
            Map<String, Object> imp = new HashMap<>();
            // The impression id is a new random UUID on every attempt, even when the request id is
            // reused.
            imp.put("id",UUID.randomUUID().toString());
            imp.put(adType, getAdInfoDict(adsRequestData.adType));
            imp.put("displaymanager", "examplesoft-Almada");
            imp.put("displaymanagerver", AlmadaAdConstants.ALMADA_SDK_VERSION);
            imp.put("tagid", adsRequestData.adUnitID);
            imp.put("secure", 1);//secure = 1 means URL is https://
            // 60*60*4 = 14400 seconds, which is four hours.
            int kExpRelative = 60*60*4; //kExpRelative = The number of seconds from now (relative time) until the creative is no longer valid
            imp.put("exp", kExpRelative);

            //if it's an interstitial, there has to be extra banner data added
            if (isinterstitial == 1) {
                // An interstitial therefore carries both the "video" object from getAdInfoDict and
                // a "banner" object from getBannerAdInfoDict. A rewarded request carries only the
                // video object.
                imp.put("instl", isinterstitial);
                imp.put("banner", getBannerAdInfoDict());
            }

            Map<String, Object> ext = new HashMap<>();
            // createAdNetworksInfo returns null when the container map was never built, and in
            // that case this ext entry holds null.
            ext.put("ad_networks_configs",createAdNetworksInfo(this.adsRequestData));
            imp.put("ext", ext);
            impressionsList.add(imp);

            requestBody.put("imp", impressionsList);

            // The same test-mode flag also drives the "explain" value in the request ext below.
            requestBody.put("test", AdNetworksManager.getInstance().IsTestMode ? 1 : 0);

            //if one or more ads are cached (and this is not a banner request), we add a "cached_ads" key
            //to the request body, whose value is the raw data of the cached ads
            if ((adsRequestData.cacheManager.isSelectedAdAvailable(adsRequestData.adUnitID) || adsRequestData.cacheManager.isAdAvailableFromTheCache(adsRequestData.adUnitID)) && !adsRequestData.adType.equals("banner")) {
                // Either a selected ad or an ad in the cache for this ad unit is enough to trigger
                // this, but banner requests never send cached ads, even when some are available.
                requestBody.put("cached_ads", adsRequestData.cacheManager.getAllCachedAdsRaw(adsRequestData.adUnitID));
            }

            Map<String, Object> playerECPM = new HashMap<>();
            // All three eCPM lists are looked up by the same ad unit id, so they describe only
            // this placement.
            playerECPM.put("historical_ecpms",adsRequestData.historicalECPMsManager.gethistoricalecpms(adsRequestData.adUnitID));
            playerECPM.put("current_session_ecpms",adsRequestData.historicalECPMsManager.getCurrenSessionECPMs(adsRequestData.adUnitID));
            playerECPM.put("cached_ads_ecpms",adsRequestData.cacheManager.getAllCachedAdsECPMs(adsRequestData.adUnitID));

            requestBody.put("player_ecpm", playerECPM);

            //"loading_ads" lists the ads of this ad unit that timed out while loading
            requestBody.put("loading_ads", adsRequestData.timedOutAdsInterface.getAllTimedOutAds(adsRequestData.adUnitID));

            // parametersContainer is created only by initialiseAdNetworkConfigs, so it is null
            // unless sendAdRequest ran first.
            requestBody.put("bcat", parametersContainer.getBlockedContentList());

            //Our App Data we send
            // app id, version, cat ,bundle id
            Map<String, Object> app = new HashMap<>();
            // The app id is overridden by the AB test group id when one is available
            String abTestGroupId = UtilityClass.getInstance().getAbTestGroupId();
            // A null or empty group id falls back to adsRequestData.appID.
            app.put("id", abTestGroupId != null && !abTestGroupId.isEmpty() ? abTestGroupId : adsRequestData.appID);
            app.put("name", "");
            app.put("ver", UtilityClass.getInstance().appVersion);
            // The category list and the publisher block below are fixed values and are identical
            // for every request.
            String[] appCategories = new String[]{"IAB9-30"};
            app.put("cat", appCategories);
            app.put("bundle", UtilityClass.getInstance().bundleId);
            HashMap<Object, Object> appExt = new HashMap<>();
            appExt.put("orientation", 1);
            HashMap<Object, Object> publisher = new HashMap<>();
            publisher.put("name", "Examplesoft");
            HashMap<Object, Object> pubExtension = new HashMap<>();
            HashMap<Object, Object> pubInstalledSdk = new HashMap<>();
            pubInstalledSdk.put("id", "MINTEGRAL_BIDDING");
            HashMap<Object, Object> sdkVersion = new HashMap<>();
            sdkVersion.put("major", "8");
            sdkVersion.put("minor", "3");
            sdkVersion.put("micro", "7");
            // The same sdkVersion map is placed under both sdk_version and adapter_version, so the
            // two always report the same three fields.
            pubInstalledSdk.put("sdk_version", sdkVersion);
            pubInstalledSdk.put("adapter_version", sdkVersion);
            pubExtension.put("installed_sdk", pubInstalledSdk);
            publisher.put("ext", pubExtension);
            app.put("ext", appExt);
            app.put("publisher", publisher);
            requestBody.put("app", app);

            List<String> currencies = new ArrayList<>();
            currencies.add("USD");
            requestBody.put("cur", currencies);

            // Device and geo data both come from the shared parametersContainer, not from
            // adsRequestData.
            requestBody.put("device", parametersContainer.getDeviceMapInfo());
            Map<String, Object> cybetixUser = new HashMap<>();
            cybetixUser.put("id", adsRequestData.userID);
            cybetixUser.put("geo", parametersContainer.getLocationData());

            // consentManager is the static field last set by sendAdRequest, read at the moment
            // this body is built.
            Map<String,Object> userExtensionMap = new HashMap<>();
            // GDPR Consent
            if (consentManager.getConsentString()!=null && !consentManager.getConsentString().isEmpty()){
                // gdpr is 1 only for a non-null, non-empty consent string. Otherwise it is 0, and
                // the null or empty string is still written to both consent keys.
                userExtensionMap.put("gdpr", 1);
                userExtensionMap.put("consent", consentManager.getConsentString());
                cybetixUser.put("consent", consentManager.getConsentString());
            }
            else {
                cybetixUser.put("consent", consentManager.getConsentString());
                userExtensionMap.put("gdpr", 0);
                userExtensionMap.put("consent", consentManager.getConsentString());
            }
            // onSuccess reads this session id back from this map to stamp the parsed response.
            userExtensionMap.put("session_id", UtilityClass.getInstance().sesssionID);
            userExtensionMap.put("app_install_id", UtilityClass.getInstance().appInstallID);

            cybetixUser.put("ext", userExtensionMap);
            requestBody.put("user", cybetixUser);

            // Only interstitial and rewarded requests get a floor from the controller, so banners
            // and any other type send 0.
            double competitorBidFloor = 0;
            if (adsRequestData.adType.equals("interstitial")) {
                competitorBidFloor = competitorBidFloorController.GetInterstitialAdsBidFloorValue();
            } else if (adsRequestData.adType.equals("rewarded")) {
                competitorBidFloor = competitorBidFloorController.GetRewardedAdsBidFloorValue();
            }

            Map<String, Object> reqExt = new HashMap<>();
            Map<String, Object> kmMap = new HashMap<>();
            kmMap.put("sdk_ver", AlmadaAdConstants.ALMADA_SDK_VERSION);
            kmMap.put("explain", AdNetworksManager.getInstance().IsTestMode ? 1 : 0); // 0 false 1 true
            kmMap.put("competitor_bid_floor", competitorBidFloor);
            reqExt.put("km", kmMap);
            requestBody.put("ext", reqExt);

            Map<String,String> httpRequestHeaders = UtilityClass.getInstance().getCommonHeadersForHTTPRequests();

            // add x-test headers to ads request if we are running e2e test.
            if (UtilityClass.getInstance().isUnitTestModeActive()) {
                // The two x-test headers are added only when unit-test mode is active and a
                // non-empty ads request header is set.
                if(UtilityClass.getInstance().getAdsRequestHeader() != null && !UtilityClass.getInstance().getAdsRequestHeader().isEmpty()) {
                    httpRequestHeaders.put("x-test-fake", "true");
                    httpRequestHeaders.put("x-test-code", UtilityClass.getInstance().getAdsRequestHeader());
                }
            }

            // The body map is handed over unserialised with method GET. The outcome arrives in
            // onSuccess, onFailure or OnTimeout below, and each of these closes over this task's
            // adsRequestData and controller.
            HTTPRequestsManager.sendHTTPRequest(httpRequestUrl, "GET", httpRequestHeaders, requestBody, new HTTPRequestsManager.IRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    AlmadaLogger.getInstance().log("[ALMADA] ads Request response: " + response);

                    // Create a Gson instance with the DisableHtmlEscaping option
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();

                    AdResponseData adResponseData;
                    Map<String, Object> fullResponseAsMap;
                    try {
                        // The response is parsed twice: once into AdResponseData for typed fields,
                        // and once into a generic map so the waterfall can be kept untyped. A JSON
                        // syntax error in either parse routes the raw body to the failure
                        // callback.
                        adResponseData = gson.fromJson(response, AdResponseData.class);

                        fullResponseAsMap = gson.fromJson(response, HashMap.class);
                    } catch (JsonSyntaxException e) {
                        // A body that is not the ads response JSON counts as a failure.
                        adsRequestData.callbacks.onAdRequestFailure(response, adsRequestData.adUnitID);
                        return;
                    }

                    // For example, an empty session id in the request map makes the response use
                    // UtilityClass's current sesssionID instead.
                    String sessionIdFromRequest = (String) userExtensionMap.get("session_id");
                    adResponseData.sessionId = (sessionIdFromRequest == null || sessionIdFromRequest.length() == 0) ? UtilityClass.getInstance().sesssionID : sessionIdFromRequest;
                    // Parse the waterfall as raw data
                    adResponseData.rawWaterfall = (List) fullResponseAsMap.get("waterfall");
                    adsRequestData.callbacks.onAdRequestSuccess(adResponseData, adsRequestData.adUnitID);
                    // retryDelay is reset only here. Because it is static, the backoff built up by
                    // any request's failures applies to the next failure of any request until some
                    // request succeeds.
                    retryDelay = 0;
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    AlmadaLogger.getInstance().log("[ALMADA] ad request failed, retrying in " + retryDelay + " seconds status Code : " + statusCode);
                    // The failure callback fires on every failure, including ones that are then
                    // rescheduled, so the same ad unit can be reported as failed several times.
                    adsRequestData.callbacks.onAdRequestFailure(response, adsRequestData.adUnitID);

                    // Every error status counts toward the attempt limit, and 5xx responses also
                    // get a new request id. A failure with no status (-1) is always rescheduled.
                    boolean shouldRetry = statusCode >= 500 && statusCode <= 599;

                    // Codes below 400 skip the attempt counter, so they reschedule with no limit.
                    if (statusCode >= 400) {
                        adsRequestData.currentRetryAttempt += 1;
                        if (shouldRetry)
                            adsRequestData.adsRequestId = UtilityClass.getInstance().getRandomGUID();
                        // With the limit at 3, the first two failures reschedule, and the third
                        // stops here without rescheduling.
                        if (adsRequestData.currentRetryAttempt >= 3) {
                            return;
                        }
                    }

                    // Increment the retry delay
                    retryDelay = Math.min(retryDelay + 10, 120);

                    // Before this point each failure adds 10 seconds, capped at 120 (10, 20, ...,
                    // 120, then 120 again). The main-looper Handler runs the resend, so the new
                    // AsyncTask is started from the main thread after retryDelay*1000 ms, for
                    // example 20000 ms at a delay of 20.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The resend goes through sendAdRequest, which resets the static
                            // consentManager and, when preloaded ads are present, rebuilds the
                            // container that takes adsRequestData.
                            sendAdRequest(adsRequestData, consentManager, competitorBidFloorController);
                        }
                    }, retryDelay * 1000); // delay in milliseconds
                }

                @Override
                public void OnTimeout() {
                    // Increment the retry delay
                    retryDelay = Math.min(retryDelay + 10, 60);

                    // Timeouts cap the shared delay at 60, not 120, and leave currentRetryAttempt
                    // and the request id untouched, so timeouts reschedule with no limit. If
                    // failures had raised the delay to 120, a timeout computes min(130, 60) = 60.
                    AlmadaLogger.getInstance().log("[ALMADA] ad request timed out, retrying in " + retryDelay + " seconds");

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendAdRequest(adsRequestData, consentManager, competitorBidFloorController);
                        }
                    }, retryDelay * 1000); // delay in milliseconds
                }
            });

            // The AsyncTask returns nothing, and results reach the caller only through
            // adsRequestData.callbacks.
            return null;
        }
    }
}
