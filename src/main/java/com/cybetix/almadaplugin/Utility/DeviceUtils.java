/*
 * Static helpers that read device, display, network and identity details from Android services,
 * Build fields and system properties. Many values are computed once and cached in static fields,
 * with -1 or null meaning not yet known, so later calls return the first answer for the life of
 * the process. The advertising ID, download speed and WebView user agent are filled in
 * asynchronously: getDeviceIFA, getDeviceSpeed and setUserAgent start work elsewhere, and the
 * cached fields are read by later calls.
 */
package com.cybetix.almadaplugin.Utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {

    /**
     * Null or empty means not yet known; filled by getBrowserUserAgent or by the WebView lookup in
     * setUserAgent.
     */
    private static String userAgent = null;
    private static float deviceDensity = -1;
    private static String deviceLanguage = null;
    private static String deviceCarrier = null;
    private static int deviceType = -1;
    private static int connectionType = -1;
    private static String advertisingId = null;
    /**
     * Stays 0 until a lookup started by getDeviceIFA succeeds, so 0 means either not limited or
     * not yet known; 1 means limited.
     */
    private static int isLimitAdTrackingEnabled;
    /**
     * -1 means no measurement has finished; 0 is stored when a measurement fails.
     */
    private static double deviceInternetSpeed = -1;
    private static String cpuInfo;

    public static int getPhysicalDeviceHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getPhysicalDeviceWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns densityDpi of the default display as text, or an empty string when no window manager
     * service is available.
     */
    public static String getDevicePpi(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            return String.valueOf(displayMetrics.densityDpi);
        }
        return "";
    }

    /**
     * Reflects only the last successful getDeviceIFA lookup; this getter never starts one.
     */
    public static int isLimitAdTrackingEnabled() {
        return isLimitAdTrackingEnabled;
    }

    // Returns the cached ID and refreshes it in the background
    public static String getDeviceIFA(Context context) {
        // While the ID is null or empty, every call starts another lookup thread and returns that
        // same null or empty value, so the first call yields nothing usable.
        if (advertisingId != null && !advertisingId.isEmpty()) {
            return advertisingId;
        }

        // The Play services lookup blocks, so it runs on a new thread; on failure both fields keep
        // their previous values and the exception goes to the logger.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = adInfo.getId();
                isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
                AlmadaLogger.getInstance().log("[ALMADA] AdvertisingID: " + advertisingId + " Tracking Limited: " + isLimitAdTrackingEnabled );
            } catch (Exception e) {
                AlmadaLogger.getInstance().log("[ALMADA] Error fetching Advertising ID!!" + e);
                AlmadaLogger.getInstance().logException(e.getMessage(), e.getStackTrace());
            }
        }).start();
        return advertisingId;
    }

    public static float getPPXRatio(Context context) {
        // -1 marks an uncomputed density; once stored, the first result is returned on every later
        // call.
        if (deviceDensity != -1) {
            return deviceDensity;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
        } else {
            // Without a window manager the resources' metrics are used instead of the default
            // display's.
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        deviceDensity = displayMetrics.density;
        return deviceDensity;
    }

    public static String getDeviceLanguage(Context context) {
        if (deviceLanguage != null && !deviceLanguage.isEmpty()) {
            return deviceLanguage;
        }
        // Takes the language code of the first locale in the configuration's list; an empty result
        // is not treated as cached, so it is read again next time.
        deviceLanguage = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return deviceLanguage;

    }

    public static String getDeviceCarrier(Context context) {
        // Only null counts as uncached, so an empty operator name is cached just like a real one.
        if (deviceCarrier != null) {
            return deviceCarrier;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceCarrier = telephonyManager.getNetworkOperatorName();
        } else {
            deviceCarrier = "";
        }
        return deviceCarrier;
    }

    // 5 for large screens (tablet), 4 otherwise (phone)
    public static int getDeviceType(Context context) {
        if (deviceType != -1) {
            return deviceType;
        }
        // The size bits of screenLayout are compared as numbers, so both the large and extra-large
        // size classes give 5.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceType = 5;
        } else {
            deviceType = 4;
        }
        return deviceType;
    }

    // 2 wifi, 3 cellular, 1 ethernet, 0 unknown or not connected
    public static int getConnectionType(Context context) {
        // The first answer is kept for the rest of the process, so a later switch between networks
        // is not reflected.
        if (connectionType != -1) {
            return connectionType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Connected networks of any other type, such as Bluetooth or VPN, fall through to 0.
            int type = activeNetwork.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                connectionType = 2;
                return connectionType;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                connectionType = 3;
                return connectionType;
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                connectionType = 1;
                return connectionType;
            }
        }
        connectionType = 0;
        return connectionType;
    }

    public static int getWidthOrHeightInDips(Context context, float sizeInPixels) {
        float density = getPPXRatio(context);
        // Adds 0.5 before truncating to round to the nearest dip; example: 1080 px at density 2.75
        // gives 392.7 + 0.5 = 393.2, returned as 393.
        return (int) ((sizeInPixels / density) + 0.5f);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceHwv() {
        return Build.HARDWARE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceIFV(Context context) {
        // Reads the ANDROID_ID secure setting; not cached, so each call queries the content
        // resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrowserUserAgent() {
        // Priority: a value already cached, possibly from setUserAgent's WebView, then the
        // http.agent system property, then the built default string; the log runs only when a
        // value is computed here.
        if (userAgent == null || userAgent.isEmpty()) {
            userAgent = System.getProperty("http.agent");
            if (userAgent == null || userAgent.isEmpty()) {
                userAgent = getDefaultUserAgent();
            }
            AlmadaLogger.getInstance().log("[ALMADA] User Agent Set: " + userAgent);
        }
        return userAgent;
    }

    // Returns the cached speed and starts a measurement when none is cached yet
    public static double getDeviceSpeed() {
        // While the value is -1, each call starts another measurement; a call returns -1 unless
        // the listener stored a result before start returned.
        if (deviceInternetSpeed != -1) {
            return deviceInternetSpeed;
        }

        DownloadSpeedTest.start(8, new DownloadSpeedTest.Listener() {
            @Override
            public void onComplete(DownloadSpeedTest.ResultSummary output) {
                AlmadaLogger.getInstance().log("[ALMADA] Median Internet Speed: " + String.format("%.2f", output.medianMbps) + " Mbps");
                AlmadaLogger.getInstance().log("[ALMADA] Average Internet Speed: " + String.format("%.2f", output.averageMbps) + " Mbps");

                // Only the average is stored; the median is logged and dropped.
                deviceInternetSpeed = output.averageMbps;
            }

            @Override
            public void onError(Exception e) {
                // Storing 0 on failure ends further attempts, because 0 is not the -1 marker.
                deviceInternetSpeed = 0;
                e.printStackTrace();
            }
        });
        return deviceInternetSpeed;
    }

    public static String getCPUInfo() {
        if (cpuInfo != null && !cpuInfo.isEmpty()) {
            return cpuInfo;
        }

        try {
            // Takes the whole first line starting with Hardware or model name, label included; if
            // neither appears or the file can't be read, it falls back to the first supported ABI
            // and then to Unknown.
            BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    br.close();
                    cpuInfo = line;
                    return cpuInfo;
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            cpuInfo = Build.SUPPORTED_ABIS[0];
            return cpuInfo;
        }

        cpuInfo = "Unknown";
        return cpuInfo;
    }

    public static long getDeviceRAMMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes to mebibytes by integer division; example: 4294967296 bytes gives 4096.
        return memoryInfo.totalMem / (1024 * 1024);
    }

    public static long getDeviceAvailableRAMMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Same conversion as getDeviceRAMMemory, applied to the memory currently available.
        return memoryInfo.availMem / (1024 * 1024);
    }

    private static String getDefaultUserAgent() {
        // Builds "B/ 1.0.1 (Linux; Android R; M) Mobile" with B the bundle ID, R the Android
        // release and M the model; the space after the slash comes from the version constant.
        return UtilityClass.getInstance().bundleId + "/" + AlmadaAdConstants.ALMADA_SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Mobile";
    }

    public static void setUserAgent(Context context) {
        // A WebView has to be created on the main thread, so the work is posted to the main looper
        // and userAgent is overwritten later; getBrowserUserAgent calls made before then use its
        // fallbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                WebView webView = new WebView(context.getApplicationContext());
                userAgent = webView.getSettings().getUserAgentString();
                AlmadaLogger.getInstance().log("[ALMADA] User Agent Set: " + userAgent);
            } catch (Exception e) {
                AlmadaLogger.getInstance().log("[ALMADA] Failed to get User Agent: " + e.getMessage());
            }
        });
    }

}
