/*
 * A loading sequence that keeps, in their original order, only the waterfall entries flagged as
 * aggregator, and marks itself as an aggregator sequence.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;

import java.util.List;

public class AggregatorSequence extends LoadingSequenceBase {

    public AggregatorSequence(List<AdResponseData.Waterfall> waterfallToLoad, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks) {
        super(waterfallToLoad, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);
        isAggregator = true;
    }
    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfallToLoad, int currentSequence) {
        for(int i = 0; i < waterfallToLoad.size(); i++){
            if(waterfallToLoad.get(i).is_aggregator){
                // Stores the position in the full list, not in sequenceWaterfall; example:
                // aggregator entries at 1 and 4 keep indexInWaterfall 1 and 4. currentSequence is
                // not used.
                waterfallToLoad.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfallToLoad.get(i));
            }
        }

    }
}
