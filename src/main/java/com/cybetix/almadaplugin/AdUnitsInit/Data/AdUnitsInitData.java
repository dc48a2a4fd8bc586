/*
 * Holds the ad units parsed from the init JSON, reusing the AdUnit type from AppInitResponseData.
 */
package com.cybetix.almadaplugin.AdUnitsInit.Data;

import com.cybetix.almadaplugin.InitRequest.AppInitResponseData;

import java.util.List;

/**
 * The app's ad units, parsed from {"ad_units":[...]}.
 */
public class AdUnitsInitData
{
    public List<AppInitResponseData.AdUnit> ad_units;
}
