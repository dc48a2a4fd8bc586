/*
 * Plain holder of a preloaded bid's slot, its hints and its raw response map.
 */
package com.cybetix.almadaplugin.adNetworks.Data;

import java.util.Map;

/**
 * A bid preloaded from Amazon for one ad unit; its response goes with the ads request.
 */
public class AmazonAdInfo
{
    public String slotUUID;
    public String mediationHints;
    public Map<String, Object> adResponse;
}
