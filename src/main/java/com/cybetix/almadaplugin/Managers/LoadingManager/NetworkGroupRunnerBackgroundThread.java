/*
 * Runs as a Runnable on a worker thread. It hands each waterfall item to the main thread through a
 * Handler, then blocks on a one-count latch until loadPlacement, onAdProcessed, requestStop or the
 * backstop timer counts it down. The latch is published in a volatile field so that callers on
 * other threads reach the current item's latch. stopRequested is also volatile because both
 * threads read and write it. After each item the worker posts a cancel of that item's backstop. In
 * finally it posts onThreadComplete, so completion is reported even when the loop breaks or is
 * interrupted.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import android.os.Handler;
import android.os.Looper;

import com.cybetix.almadaplugin.Callbacks.IOnThreadFinished;
import com.cybetix.almadaplugin.Data.AdNetworkData;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.SelectedAdNetworkInfo;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.TimeBasedProcessHandler;
import com.cybetix.almadaplugin.Utility.UtilityClass;
import com.cybetix.almadaplugin.adNetworks.BaseAdNetwork;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads one ad network's waterfall items one at a time, in waterfall order. Each load is made on
 * the main thread, where the sequence and the cache live; this thread only waits until the item is
 * processed (onAdProcessed), stopped, or its backstop timer fires. When it ends it reports
 * onThreadComplete once, on the main thread.
 */
class NetworkGroupRunnerBackgroundThread implements Runnable
{
    /** Seconds the backstop waits beyond a network's own load timeout. */
    private static final float BACKSTOP_EXTRA_SECONDS = 5f;
    /**
     * Used when an item's timeout is 0 or less, which makes the backstop 50 + 5 = 55 seconds.
     */
    private static final int DEFAULT_LOAD_TIMEOUT_SECONDS = 50;

    private final String adNetwork;
    /**
     * Handled in list order. An item whose indexInWaterfall does not point into the network's
     * response waterfall is skipped.
     */
    private final List<AdResponseData.Waterfall> placements;
    private final String adUnitId;
    private final AdNetworkInitialisationManagerBase initialisationManagerBase;
    private final LoadingSequenceBase loadingSequenceBase;
    private final CacheManager cacheManager;
    private final IOnThreadFinished onThreadFinished;
    /**
     * Posts to the main looper; every touch of the sequence, the cache and the timers goes through
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set from either thread. Once it is true, the loop and loadPlacement skip every remaining
     * item.
     */
    private volatile boolean stopRequested = false;
    /**
     * Latch of the item in flight, replaced before each post so onAdProcessed reaches only the
     * current one. Null until the first item is posted.
     */
    private volatile CountDownLatch placementProcessed;

    NetworkGroupRunnerBackgroundThread(String adNetwork, List<AdResponseData.Waterfall> placements, String adUnitId,
                                       AdNetworkInitialisationManagerBase initialisationManagerBase, LoadingSequenceBase loadingSequenceBase,
                                       CacheManager cacheManager, IOnThreadFinished onThreadFinished)
    {
        this.adNetwork = adNetwork;
        this.placements = placements;
        this.adUnitId = adUnitId;
        this.initialisationManagerBase = initialisationManagerBase;
        this.loadingSequenceBase = loadingSequenceBase;
        this.cacheManager = cacheManager;
        this.onThreadFinished = onThreadFinished;
    }

    @Override
    public void run()
    {
        try
        {
            for (AdResponseData.Waterfall placement : placements)
            {
                // Checked before each item, so a stop ends the run before the next post, not in
                // the middle of an item.
                if (stopRequested || Thread.currentThread().isInterrupted())
                    break;

                CountDownLatch latch = new CountDownLatch(1);
                // Published before the post, so a callback arriving while loadPlacement runs finds
                // this item's latch.
                placementProcessed = latch;
                mainHandler.post(() -> loadPlacement(placement, latch));
                // Waits with no time limit. Only a countDown frees it, and for a load that never
                // answers, the backstop timer is what bounds the wait.
                latch.await();
                // Cancels this item's backstop on the main thread, where it was started. A skipped
                // item never started one.
                mainHandler.post(() -> UtilityClass.getInstance().stopTimeBasedProcess(backstopId(placement)));
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag; the finally block still reports completion.
            Thread.currentThread().interrupt();
        }
        finally
        {
            // Posted rather than called, so onThreadComplete runs on the main thread like the rest
            // of the sequence's work.
            mainHandler.post(() -> onThreadFinished.onThreadComplete(adNetwork));
        }
    }

    /** Runs on the main thread. Counts the latch down at once when the item is not loaded. */
    private void loadPlacement(AdResponseData.Waterfall placement, CountDownLatch latch)
    {
        // A stop request, a stopped sequence or a full cache for the unit ends the whole run.
        // stopRequested is set so the worker breaks out of the loop once this latch opens.
        if (stopRequested || loadingSequenceBase.sequenceStopped || cacheManager.iscachedlimitreached(adUnitId))
        {
            stopRequested = true;
            latch.countDown();
            return;
        }

        AdNetworkData data = initialisationManagerBase.getAdNetworkDataFromAdNetwork(adUnitId, adNetwork);
        BaseAdNetwork network = initialisationManagerBase.getAdNetworksInitialised().get(adNetwork);
        // A missing network, missing data, or an index outside the response waterfall skips only
        // this item; the worker moves on to the next.
        if (network == null || data == null || data.responseData == null || data.responseData.waterfall == null
                || placement.indexInWaterfall < 0 || placement.indexInWaterfall >= data.responseData.waterfall.size())
        {
            latch.countDown();
            return;
        }

        SelectedAdNetworkInfo selected = loadingSequenceBase.getSelectedAdNetworkInfoFromWaterfall(data, network, placement,
                loadingSequenceBase.isAggregator, loadingSequenceBase.isSecondAuction);
        // When an ad for the unit is already available and the selected one may not be cached
        // beside it, the item is skipped without loading.
        if (cacheManager.isSelectedAdAvailable(adUnitId) && !cacheManager.canAdBeCached(adUnitId, selected))
        {
            latch.countDown();
            return;
        }

        loadingSequenceBase.addPlacementToList(selected);
        loadingSequenceBase.loadAdNetwork(network, placement.indexInWaterfall, selected,
                loadingSequenceBase.getCurrentCPMFloor(adNetwork), loadingSequenceBase.isSecondAuction);

        // For example, a timeout of 10 gives a 15-second backstop and a timeout of 0 gives 55. The
        // timer starts only after loadAdNetwork has been called.
        float backstop = (placement.timeout > 0 ? placement.timeout : DEFAULT_LOAD_TIMEOUT_SECONDS) + BACKSTOP_EXTRA_SECONDS;
        // Forwards timeout completion to onAdProcessed on this runner.
        UtilityClass.getInstance().startTimeBasedProcess(backstopId(placement), backstop, new TimeBasedProcessHandler.ITimeOutComplete()
        {
            @Override
            public void onSuccess()
            {
                // A load that outlives its backstop counts as processed, so the worker moves on.
                onAdProcessed();
            }
        });
    }

    private String backstopId(AdResponseData.Waterfall placement)
    {
        // One key per item id. TimeBasedProcessTest shows that a new start with the same id
        // replaces the running timer.
        return "runner_" + placement.id;
    }

    /** The current item has been answered: move on to the next one. */
    void onAdProcessed()
    {
        // Read into a local so the null check and the countDown use the same latch. A latch
        // already at zero is left unchanged by another countDown.
        CountDownLatch latch = placementProcessed;
        if (latch != null)
            latch.countDown();
    }

    void requestStop()
    {
        stopRequested = true;
        // Also frees the worker if it is waiting, so it sees stopRequested at the next loop check.
        onAdProcessed();
    }
}
