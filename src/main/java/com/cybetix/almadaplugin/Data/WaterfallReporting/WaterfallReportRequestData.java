/*
 * Plain holder of one waterfall item's result, price and timing for the report.
 */
package com.cybetix.almadaplugin.Data.WaterfallReporting;

/**
 * One waterfall item's line in the waterfall report.
 */
public class WaterfallReportRequestData
{
    public String adRequestId;
    public String adNetworkId;
    public String type;
    public String waterfallId;
    public String originalAdRequestId;
    public String result;
    public String noFillReason;
    public String price;
    public int duration;
    /**
     * Defaults to an empty string rather than null, so Gson, which skips null fields by default,
     * still writes this key.
     */
    public String managed_ad_network_id = "";
}
