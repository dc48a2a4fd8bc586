/*
 * Stage that narrows the waterfall to its "bid" items and keeps the flag saying whether to send a
 * waterfall report when it ends.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.app.Activity;

import com.cybetix.almadaplugin.Callbacks.IOnSequenceCallbacks;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;

import java.util.List;

//Bidding sequence, loads only the bid items of the waterfall
public class BiddingSequence extends LoadingSequenceBase
{
    public BiddingSequence(List<AdResponseData.Waterfall> waterfalls, AdNetworkInitialisationManagerBase initialisationManagerBase, Activity context, CacheManager cacheManager, IOnSequenceCallbacks onSequenceCallbacks, boolean sendWaterfallReport)
    {
        super(waterfalls, initialisationManagerBase, context, cacheManager, onSequenceCallbacks);
        this.sendWaterfallReportAtSequenceEnd = sendWaterfallReport;
    }

    @Override
    protected void modifyWaterfallBasedOnSequence(List<AdResponseData.Waterfall> waterfalls, int lastAdIndexInWaterfall)
    {
        // The resume index is ignored and every bid item is taken; each one records its position
        // in the full list, so bids at positions 0 and 3 keep indexes 0 and 3.
        for (int i = 0; i < waterfalls.size(); i++)
        {
            if (waterfalls.get(i).type.equals("bid"))
            {
                waterfalls.get(i).indexInWaterfall = i;
                sequenceWaterfall.add(waterfalls.get(i));
            }
        }
    }
}
