/*
 * Plain holder whose public fields Gson writes out as the keys of each ad event sent to Unity.
 */
package com.cybetix.almadaplugin.Data;

/**
 * The ad's information sent to Unity with every ad event. Gson serialises it, so the field names
 * are the JSON keys that Unity receives.
 */
public class AlmadaAdInfo
{
    public String country;
    public String revenue;
    public String ecpm;
    public String adFormat;
    public String adNetwork;
    public String placement;
    public String placementAdUnit;
    public String adUnit;
    public String adUnitName;
    public String adsRequestId;
    public String waterfallHash;
    public String waterfallItemId;
    public String abTestGroupAppId;
    public String abTestId;
    public String managedAdNetworkId;
    /**
     * The only non-string field, so it serialises as a JSON number, and as 0 when never set.
     */
    public int currentPlacementIndex;
}
