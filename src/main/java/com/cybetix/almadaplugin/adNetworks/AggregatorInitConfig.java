/*
 * Bundles the three per-format placements, the app id and key, and the Activity into one object
 * for an aggregator's init. The fields are public and filled only by the constructor, in parameter
 * order.
 */
package com.cybetix.almadaplugin.adNetworks;

import android.app.Activity;

/**
 * What an aggregator hands its demand partners at init.
 */
public class AggregatorInitConfig
{
    public String interstitialPlacement;
    public String rewardedPlacement;
    public String bannerPlacement;
    public String appId;
    public String appKey;
    /**
     * Holds a reference to the Activity for as long as this config is kept.
     */
    public Activity unityActivity;

    public AggregatorInitConfig(String interstitialPlacement, String rewardedPlacement, String bannerPlacement, String appId, String appKey, Activity unityActivity)
    {
        this.interstitialPlacement = interstitialPlacement;
        this.rewardedPlacement = rewardedPlacement;
        this.bannerPlacement = bannerPlacement;
        this.appId = appId;
        this.appKey = appKey;
        this.unityActivity = unityActivity;
    }
}
