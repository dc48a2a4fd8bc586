// Stand-in for the Nefta SDK (an ad service, not available here).
package com.nefta.sdk;

/**
 * One ad placement of the plugin: its id and the format it serves.
 */
public class Placement {

    public enum Types {
        Interstitial,
        RewardedVideo,
        Banner
    }

    public String _id;
    public Types _type;

    public Placement(String id, Types type) {
        _id = id;
        _type = type;
    }
}
