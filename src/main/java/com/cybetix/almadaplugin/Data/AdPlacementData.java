/*
 * Plain data holder for one network placement's ids and bid token.
 */
package com.cybetix.almadaplugin.Data;

/**
 * One placement of an ad network, sent with the ads request.
 */
public class AdPlacementData
{
    public String placementId;
    public String unitId;
    public String bidToken;
}
