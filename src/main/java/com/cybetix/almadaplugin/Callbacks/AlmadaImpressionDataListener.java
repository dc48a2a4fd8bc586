package com.cybetix.almadaplugin.Callbacks;

// creating impression data callbacks
public interface AlmadaImpressionDataListener {
    /**
     * Impression data is handed over as one string, not as parsed fields.
     */
    void onImpressionDataReady(String impressionData);
}
