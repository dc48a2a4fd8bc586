/*
 * Empty abstract base type with no fields, methods or behavior of its own.
 */
package com.cybetix.almadaplugin.Managers.WaterfallAndDeliveryReportManager;

public abstract class WaterfallAndDeliveryReportTypeBase {
}
