/*
 * Callbacks for sequence progress: a completed stage passes the selected network entries and an
 * all-responded flag, and late ads arrive separately.
 */
package com.cybetix.almadaplugin.Callbacks;

import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;

import java.util.List;

public interface IOnSequenceCallbacks {
    void onSequenceStageCompleted(List<SelectedAdNetworkInfo> adNetworksConfigs, boolean hasEveryAdNetworkResponded);
    void onLateAdReceived(AlmadaAdInfo almadaAdInfo);
}
