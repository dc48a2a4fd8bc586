/*
 * A loading step that runs only the waterfall entries flagged for a second auction. It marks
 * itself as a second auction, and the caller chooses whether the waterfall report is sent when it
 * ends.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;

import java.util.List;

public class SecondAuctionSequence extends LoadingSequenceBase {

    public SecondAuctionSequence(List<AdResponseData.Waterfall> waterfall,
                                 AdNetworkInitialisationManagerBase initialisationManagerBase,
                                 Activity context, CacheManager cacheManager,
                                 IOnSequenceCallbacks onSequenceCallbacks, boolean sendWaterfallReportAtSequenceEnd) {
        super(waterfall, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);

        isSecondAuction = true;
        this.sendWaterfallReportAtSequenceEnd = sendWaterfallReportAtSequenceEnd;
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfall, int loadingSequence) {
        // Picked entries keep their original order, and each one gets its index in the full
        // waterfall. With four entries flagged at 1 and 3, sequenceWaterfall gains those two with
        // indexInWaterfall 1 and 3. An empty or unflagged waterfall adds nothing.
        for(int i = 0; i < waterfall.size(); i++){

            if(waterfall.get(i).waterfall_second_auction){

                waterfall.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfall.get(i));
            }
        }
    }
}
