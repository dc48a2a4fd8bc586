/*
 * Tracks report sending state: sent and success flags, retry counters starting at 0, a delivery
 * request count starting at 1, and an initially empty list of cached delivery reports.
 */
package com.cybetix.almadaplugin.Data;

import java.util.ArrayList;
import java.util.List;

public class WaterfallAndDeliveryReportStatus {

    public boolean waterfallReportRequestSent;
    public boolean deliveryReportRequestSent;
    public boolean waterfallReportSuccess;
    public int deliveryReportRequestsCount = 1;
    public int deliveryReportCurrentRetry = 0;
    public int waterfallReportCurrentRetry = 0;
    public List<DeliveryReportData> cachedDeliveryReports = new ArrayList<>();

}
