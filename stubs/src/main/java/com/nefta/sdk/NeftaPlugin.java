// Stand-in for the Nefta SDK (an ad service, not available here).
package com.nefta.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The Nefta plugin. Events reach the app through the public callback fields, on the main thread.
 *
 * A bid response names the format of the ad it carries in its "ad_type" field ("interstitial",
 * "rewarded" or "banner"); the plugin keeps one placement per id with that format.
 */
public class NeftaPlugin {

    public static final String SDK_VERSION = "3.5.0";
    public static final int FULLSCREEN_WIDTH = 320;
    public static final int FULLSCREEN_HEIGHT = 480;
    public static final int BANNER_WIDTH = 320;
    public static final int BANNER_HEIGHT = 50;

    public interface ReadyCallback {
        void invoke(HashMap<String, Placement> placements);
    }

    public interface BidCallback {
        void invoke(Placement placement, BidResponse response);
    }

    public interface PlacementCallback {
        void invoke(Placement placement);
    }

    public interface LoadFailCallback {
        void invoke(Placement placement, String error);
    }

    public interface LoadCallback {
        void invoke(Placement placement, int width, int height);
    }

    public ReadyCallback OnReady;
    public BidCallback OnBid;
    public PlacementCallback OnLoadStart;
    public LoadFailCallback OnLoadFail;
    public LoadCallback OnLoad;
    public PlacementCallback OnShow;
    public PlacementCallback OnClick;
    public PlacementCallback OnReward;
    public PlacementCallback OnClose;

    private final Context context;
    private final String appId;
    private final HashMap<String, Placement> placements = new HashMap<>();
    private final Set<String> loadedIds = new HashSet<>();
    private final HashMap<String, View> bannerViews = new HashMap<>();
    private boolean adsEnabled;
    private boolean readyReported;
    private Activity activity;

    private NeftaPlugin(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static NeftaPlugin Init(Context context, String appId) {
        return new NeftaPlugin(context, appId);
    }

    public void EnableAds(boolean enable) {
        adsEnabled = enable;
    }

    /**
     * Keeps the activity the ads render in. The plugin is ready from here on and reports OnReady
     * once.
     */
    public void PrepareRenderer(Activity activity) {
        this.activity = activity;
        if (readyReported) {
            return;
        }
        readyReported = true;
        post(() -> {
            if (OnReady != null) {
                OnReady.invoke(new HashMap<>(placements));
            }
        });
    }

    /**
     * The partial bid request a bidder needs for the placement, under ext.nefta.
     */
    public JSONObject GetPartialBidRequest(String id) {
        try {
            JSONObject nefta = new JSONObject();
            nefta.put("app_id", appId);
            nefta.put("placement_id", id);
            nefta.put("bundle", context != null ? context.getPackageName() : "");
            nefta.put("sdk_version", SDK_VERSION);
            JSONObject ext = new JSONObject();
            ext.put("nefta", nefta);
            JSONObject request = new JSONObject();
            request.put("ext", ext);
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fills from the ad_type field alone and fetches no creative, unlike the real plugin, which
     * loads the ad the bid response describes.
     */
    public void LoadWithBidResponse(String id, String bidResponse) {
        Placement.Types type = typeOf(bidResponse);
        if (type == null) {
            System.err.println("[Nefta stand-in] bid response for placement '" + id
                    + "' names no ad_type; the ad cannot be loaded");
            return;
        }
        String key = id != null ? id : "";
        Placement placement = placements.get(key);
        if (placement == null || placement._type != type) {
            placement = new Placement(key, type);
            placements.put(key, placement);
        }
        final Placement loading = placement;
        post(() -> {
            if (OnLoadStart != null) {
                OnLoadStart.invoke(loading);
            }
            if (key.isEmpty()) {
                loadedIds.remove(key);
                if (OnLoadFail != null) {
                    OnLoadFail.invoke(loading, "no fill");
                }
                return;
            }
            if (!adsEnabled) {
                loadedIds.remove(key);
                if (OnLoadFail != null) {
                    OnLoadFail.invoke(loading, "ads are not enabled");
                }
                return;
            }
            loadedIds.add(key);
            boolean banner = loading._type == Placement.Types.Banner;
            if (OnLoad != null) {
                OnLoad.invoke(loading, banner ? BANNER_WIDTH : FULLSCREEN_WIDTH,
                        banner ? BANNER_HEIGHT : FULLSCREEN_HEIGHT);
            }
        });
    }

    /**
     * The stand-in always renders banners at the bottom centre.
     */
    public void SetPlacementPosition(String id, int position) {
    }

    /**
     * Shows a loaded ad: a banner is added to the activity's content and reports OnShow; an
     * interstitial or rewarded ad reports OnShow, OnReward (rewarded only) and OnClose. Showing an
     * id that has not loaded does nothing.
     */
    public void Show(String id) {
        final Placement placement = placements.get(id);
        if (placement == null || !loadedIds.contains(id)) {
            System.err.println("[Nefta stand-in] Show: placement '" + id + "' is not loaded");
            return;
        }
        if (placement._type == Placement.Types.Banner) {
            post(() -> showBanner(placement));
            return;
        }
        loadedIds.remove(id);
        // Nothing is rendered: OnShow, OnReward and OnClose fire in one main-thread task, whereas
        // a real full-screen ad closes only when the user dismisses it.
        post(() -> {
            if (OnShow != null) {
                OnShow.invoke(placement);
            }
            if (placement._type == Placement.Types.RewardedVideo && OnReward != null) {
                OnReward.invoke(placement);
            }
            if (OnClose != null) {
                OnClose.invoke(placement);
            }
        });
    }

    public void EnableBanner(String id, boolean enable) {
        View view = bannerViews.get(id);
        if (view != null) {
            view.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void Close(String id) {
        final Placement placement = placements.get(id);
        loadedIds.remove(id);
        View view = bannerViews.remove(id);
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        post(() -> {
            if (OnClose != null) {
                OnClose.invoke(placement);
            }
        });
    }

    private void showBanner(Placement placement) {
        if (activity == null) {
            System.err.println("[Nefta stand-in] Show: PrepareRenderer was not called");
            return;
        }
        View old = bannerViews.remove(placement._id);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner is an empty FrameLayout with no creative in it.
        FrameLayout view = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (BANNER_WIDTH * density + 0.5f),
                (int) (BANNER_HEIGHT * density + 0.5f),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        activity.addContentView(view, params);
        bannerViews.put(placement._id, view);
        if (OnShow != null) {
            OnShow.invoke(placement);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Placement.Types typeOf(String bidResponse) {
        if (bidResponse == null) {
            return null;
        }
        String adType;
        try {
            adType = new JSONObject(bidResponse).optString("ad_type", "");
        } catch (JSONException e) {
            return null;
        }
        switch (adType.toLowerCase(Locale.ROOT)) {
            case "interstitial":
                return Placement.Types.Interstitial;
            case "rewarded":
            case "rewardedvideo":
                return Placement.Types.RewardedVideo;
            case "banner":
                return Placement.Types.Banner;
            default:
                return null;
        }
    }
}
