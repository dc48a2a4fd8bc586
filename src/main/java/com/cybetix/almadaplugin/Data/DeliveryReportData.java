/*
 * Holds one delivery report's result, its no-delivery reason and the report map.
 */
package com.cybetix.almadaplugin.Data;

import java.util.Map;

public class DeliveryReportData {
    public String result;
    public String noDeliveryReason;
    public Map<String, Object> deliveryReport;
}
