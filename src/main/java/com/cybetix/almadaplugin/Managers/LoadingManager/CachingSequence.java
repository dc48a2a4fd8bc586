package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;

import java.util.List;

// This class is responsible for caching ads.
public class CachingSequence extends LoadingSequenceBase {

    /**
     * Constructor for CachingSequence
     *
     * @param receivedWaterfall          The waterfall received from the server.
     * @param initialisationManagerBase  The initialization manager for the ad networks.
     * @param context                    The activity context.
     * @param cacheManager               The manager for the ad cache.
     * @param onSequenceCompletedCallback The callback for handling the completion of the sequence.
     */
    public CachingSequence(List<AdResponseData.Waterfall> receivedWaterfall, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCompletedCallback) {
        super(receivedWaterfall, initialisationManagerBase, context, cacheManager, onSequenceCompletedCallback);
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> receivedWaterfall, int indexInWaterfall) {
        // Starts at indexInWaterfall and does not check isExecuted. Matching entries are appended
        // to sequenceWaterfall in waterfall order.
        for (int i = indexInWaterfall; i < receivedWaterfall.size(); i++) {
            if (receivedWaterfall.get(i).type.equals("waterfall") && !receivedWaterfall.get(i).waterfall_second_auction && !receivedWaterfall.get(i).is_aggregator) {
                // Keeps the entry's position in the full waterfall for matching results back.
                receivedWaterfall.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(receivedWaterfall.get(i));
            }
        }
    }
}
