/*
 * Runs one background runner per ready ad network for a single ad unit, on a fixed-size pool whose
 * priority queue orders waiting runners by network priority. startThreadingSystem keeps only
 * initialised networks that are not already cached or selected (unless they support hybrid
 * loading), sorts them by priority then name, sizes the pool and submits each runner, storing its
 * runner and future under the network name. Each runner is given this object as its
 * IOnThreadFinished callback; onThreadComplete removes that network's entries and ends the loading
 * sequence once no futures remain. stopAllThreads cancels everything and drops the pool, so a
 * later start builds a new one.
 */
package com.cybetix.almadaplugin.Managers.LoadingManager;

import com.cybetix.almadaplugin.Callbacks.IOnThreadFinished;
import com.cybetix.almadaplugin.Data.AdResponseData;
import com.cybetix.almadaplugin.Data.AlmadaAdInfo;
import com.cybetix.almadaplugin.Managers.AdNetworkInitialisationManagerBase;
import com.cybetix.almadaplugin.Managers.CacheManager;
import com.cybetix.almadaplugin.Utility.AlmadaLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class AdNetworksMultiThreading implements IOnThreadFinished {


    /**
     * Runner per network name, used to route ad responses and to ask a runner to stop; a
     * concurrent map because callbacks from other threads read and remove entries.
     */
    private final Map<String, NetworkGroupRunnerBackgroundThread> networkRunners = new ConcurrentHashMap<>();
    /**
     * Future per network name; when this map is empty in onThreadComplete, the whole loading
     * sequence is treated as finished.
     */
    private final Map<String, Future<?>> networkTasks = new ConcurrentHashMap<>();
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Set by stopAllThreads and by onThreadComplete after the last task is removed, and cleared on
     * each start; while it is true, stopSingleThread does nothing.
     */
    private volatile boolean areAllThreadsStopped = false;

    /**
     * Replaced by its filtered copy on every start, so a network dropped once stays out of later
     * starts on this instance.
     */
    private Map<String, List<AdResponseData.Waterfall>> adNetworksWaterfall;
    private final AdNetworkInitialisationManagerBase initialisationManagerBase;
    private final LoadingSequenceBase loadingSequenceBase;
    private final CacheManager cacheManager;

    /**
     * Gives each PrioritizedFutureTask an increasing number, which breaks ties so that tasks with
     * equal priority run in the order they were submitted.
     */
    private final AtomicLong taskSequence = new AtomicLong(0);


    public AdNetworksMultiThreading(HashMap<String, List<AdResponseData.Waterfall>> adNetworksWaterfall,
                                    AdNetworkInitialisationManagerBase initialisationManagerBase,  CacheManager cacheManager, LoadingSequenceBase loadingSequenceBase) {
        this.initialisationManagerBase = initialisationManagerBase;
        this.adNetworksWaterfall = adNetworksWaterfall;
        this.cacheManager = cacheManager;
        this.loadingSequenceBase = loadingSequenceBase;
    }


    /**
     * Creates a runner per ready ad network and submits them, ordered by priority, to a thread pool.
     * Stops the loading sequence if no ad network is ready.
     */
    public synchronized void startThreadingSystem(String adUnitId) {

        // Reset thread pool if it was previously shutdown
        if (threadPoolExecutor != null) {
            // A shut-down pool would reject execute, so it is discarded here and
            // setThreadPoolExecutor builds a fresh one.
            if (threadPoolExecutor.isShutdown() || threadPoolExecutor.isTerminated()) {
                threadPoolExecutor = null;
            }
        }

        areAllThreadsStopped = false;

        adNetworksWaterfall = returnMapWithReadyAdNetworks(adNetworksWaterfall, adUnitId);

        // Priority order in a single queue: higher initialisationManagerBase.getAdNetworkPriority(name) runs first
        List<Map.Entry<String, List<AdResponseData.Waterfall>>> entries = new ArrayList<>(adNetworksWaterfall.entrySet());
        // Example: priorities A=5, B=8, C=5 sort as B, A, C; equal priorities fall back to name
        // order, which keeps the submission order deterministic.
        entries.sort(new Comparator<Map.Entry<String, List<AdResponseData.Waterfall>>>() {
            @Override
            public int compare(Map.Entry<String, List<AdResponseData.Waterfall>> a, Map.Entry<String, List<AdResponseData.Waterfall>> b) {
                int p1 = initialisationManagerBase.getAdNetworkPriority(a.getKey());
                int p2 = initialisationManagerBase.getAdNetworkPriority(b.getKey());
                // The arguments are reversed on purpose, giving descending priority.
                int byPriority = Integer.compare(p2, p1);
                if (byPriority != 0)
                    return byPriority;

                return a.getKey().compareTo(b.getKey());
            }
        });

        if (!entries.isEmpty()) {
            // A pool is built only when none exists, so a live pool left by an earlier start is
            // reused at its earlier size.
            setThreadPoolExecutor(entries.size());

            for (Map.Entry<String, List<AdResponseData.Waterfall>> e : entries) {
                String adNetwork = e.getKey();
                List<AdResponseData.Waterfall> placements = e.getValue();
                AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Creating runner for network: " + adNetwork + " with " + placements.size() + " waterfall items");

                int priority = initialisationManagerBase.getAdNetworkPriority(adNetwork);

                NetworkGroupRunnerBackgroundThread runner =
                        new NetworkGroupRunnerBackgroundThread(
                                adNetwork, placements, adUnitId, initialisationManagerBase, loadingSequenceBase, this.cacheManager, this);
                networkRunners.put(adNetwork, runner);

                AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Submitting task for network: " + adNetwork + " with priority: " + priority);
                Future<?> f = runInBackground(runner, priority);
                // The future is stored only after execute, so a runner that finishes at once
                // depends on onThreadComplete being synchronized with this method to find its
                // entry.
                networkTasks.put(adNetwork, f);
            }
        }else{
            // With no ready network, the sequence ends at once and no pool is created.
            loadingSequenceBase.stopSequence();
        }
    }


    public Future<?> runInBackground(Runnable task, int priority) {
        // Executors.callable wraps the Runnable so it returns null, letting both overloads share
        // the prioritized path.
        return runInBackground(Executors.callable(task, null), priority);
    }


    public <T> Future<T > runInBackground(Callable<T> task, int priority) {
        // Precondition: setThreadPoolExecutor must already have run, and stopAllThreads must not
        // have nulled the pool since.
        if (threadPoolExecutor == null) throw new IllegalStateException("Thread pool not started. Call startThreadingSystem() first.");
        PrioritizedFutureTask<T> ftask = new PrioritizedFutureTask<>(task, priority);
        // execute queues the task object itself, so the PriorityBlockingQueue compares
        // PrioritizedFutureTask instances. submit would wrap it again through newTaskFor, at
        // priority 0.
        threadPoolExecutor.execute(ftask);
        // The returned object is the task that was queued, so cancelling it while it waits makes
        // FutureTask.run skip the body when a worker takes it.
        return ftask;
    }


    /**
     * Queue order is higher priority first, then lower sequence number. Example: (8, seq 9) runs
     * before (5, seq 3), which runs before (5, seq 7). It is an inner class so that it can draw
     * numbers from taskSequence.
     */
    private final class PrioritizedFutureTask<T> extends FutureTask<T> implements Comparable<PrioritizedFutureTask<?>> {
        private final int m_priority;
        private final long m_seq;

        PrioritizedFutureTask(Callable<T> callable, int priority) {
            super(callable);
            m_priority = priority;
            m_seq = taskSequence.getAndIncrement();
        }

        @Override
        public int compareTo(PrioritizedFutureTask<?> other) {
            int res = Integer.compare(other.m_priority, this.m_priority);
            if (res != 0) return res;
            return Long.compare(this.m_seq, other.m_seq);
        }
    }

    /**
     * Stop a single thread for a specific network
     */
    public void stopSingleThread(String name) {
        // Once everything is stopped, the maps are already cleared, so single stops are skipped.
        if (areAllThreadsStopped) return;

        // Cancel future tasks for the specified adNetwork
        Future<?> f = networkTasks.remove(name);
        if (f != null) {
            // cancel(true) interrupts the worker if the task is running; it returns false when the
            // task has already completed or been cancelled.
            boolean result = f.cancel(true);
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Cancelled future for " + name + " (requested interrupt=" + result + ")" );
        } else {
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] No future found for " + name);
        }

        // The runner is also asked to stop itself, besides the interrupt from cancelling its
        // future.
        NetworkGroupRunnerBackgroundThread r = networkRunners.remove(name);
        if (r != null) {
            r.requestStop();
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Requested stop for runner: " + name);
        } else {
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] No runner found for " + name);
        }
    }

    public void onAdResponseReceived(AlmadaAdInfo almadaAdInfo) {
        // Responses are routed by network name; a network that has already been stopped has no
        // runner, so its response is only logged.
        NetworkGroupRunnerBackgroundThread r = networkRunners.get(almadaAdInfo.adNetwork);
        if (r == null) {
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] No runner for adNetwork: " + almadaAdInfo.adNetwork);
            return;
        }
        r.onAdProcessed();
    }


    public void stopAllThreads() {
        AlmadaLogger.getInstance().log("[ALMADA] Stopping all waterfall threads. Active count: " + networkTasks.size());

        // Runners are asked to stop before their futures are cancelled and the maps are cleared.
        for (NetworkGroupRunnerBackgroundThread r : networkRunners.values()) {
            if (r != null) r.requestStop();
        }

        for (Future<?> f : networkTasks.values()) {
            f.cancel(true);
        }

        networkTasks.clear();
        networkRunners.clear();

        // Shutdown thread pool immediately
        if (threadPoolExecutor != null) {
            // shutdownNow interrupts the workers and drains the queue; the code then waits up to 5
            // seconds, and if it is interrupted it restores the interrupt flag instead of
            // swallowing it.
            threadPoolExecutor.shutdownNow();
            // Wait for termination with timeout
            try {
                if (!threadPoolExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Thread pool did not terminate in time");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // Purge removes cancelled tasks from the executor's queue
            threadPoolExecutor.purge();
            // Setting the pool to null makes the next startThreadingSystem build a new pool.
            threadPoolExecutor = null;
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Thread pool shutdown completed");
        }

        areAllThreadsStopped=true;
    }

    /**
     * Callback when a thread is naturally complete. Synchronized with startThreadingSystem, so a
     * runner that ends at once still finds its future stored.
     */
    @Override
    public synchronized void onThreadComplete(String adNetwork) {

        // Stop the finished thread; once no tasks remain, end the loading sequence.
        stopSingleThread(adNetwork);

        // stopSingleThread has just removed this network's future, so an empty map means every
        // submitted network has either finished or been stopped.
        if (networkTasks.isEmpty())
        {
            areAllThreadsStopped = true;
            loadingSequenceBase.stopSequence();
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] All Network Threads stopped, ending sequence");
        }
    }
    /**
     * Returns only the initialised ad networks, skipping those already cached or selected unless they support hybrid loading.
     */
    private Map<String, List<AdResponseData.Waterfall>> returnMapWithReadyAdNetworks(Map<String, List<AdResponseData.Waterfall>> adNetworkWaterfall, String adUnitId) {
        Map<String, List<AdResponseData.Waterfall>> updatedAdNetwork = new HashMap<>();

        for (Map.Entry<String, List<AdResponseData.Waterfall>> entry : adNetworkWaterfall.entrySet()) {
            String adNetwork = entry.getKey();
            List<AdResponseData.Waterfall> waterfalls = entry.getValue();

            // Networks absent from the initialised map are dropped without further checks.
            if(initialisationManagerBase.getAdNetworksInitialised().containsKey(adNetwork)){
                //If the network is initialised, then continues
                if(cacheManager.isAdNetworkAlreadyCachedOrSelected(adUnitId, adNetwork) && !initialisationManagerBase.isHybridLoadingSupported(adNetwork)){
                    continue;
                }else{
                    updatedAdNetwork.put(adNetwork, waterfalls);
                }
            }
        }
        return updatedAdNetwork;
    }
    private void setThreadPoolExecutor(int adNetworkSize) {
        if (threadPoolExecutor == null && adNetworkSize > 0) {
            int cpuCores = Runtime.getRuntime().availableProcessors();

            // size it to the number of networks, capped by cores * 2 and 32
            int target = Math.min(adNetworkSize, Math.min(cpuCores * 2, 32));
            AlmadaLogger.getInstance().log("[ALMADA][ThreadManager] Setting threadPoolExecutor with " + target + " threads / cores="+ cpuCores +" / networks=" + adNetworkSize);

            // Core size equals max size, so the pool stays fixed. Tasks beyond the thread count
            // wait in the unbounded PriorityBlockingQueue, ordered by
            // PrioritizedFutureTask.compareTo.
            threadPoolExecutor = new PriorityThreadPoolExecutor(
                    target,
                    target,
                    60,
                    TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>()
            );

            // Prestarting the threads means execute always goes through the priority queue rather
            // than handing a task straight to a newly created thread.
            threadPoolExecutor.prestartAllCoreThreads();
        }
    }

}
