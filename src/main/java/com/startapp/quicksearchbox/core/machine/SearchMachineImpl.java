/*
 * A search machine, counted by start and stop calls, that owns an engine map, a ForkJoinPool and a
 * Handler. The first start() builds them, and each stop() that brings the count to zero schedules
 * their teardown two seconds later. process() sends a trimmed query to every engine the provider
 * lists, running each on the pool. Each worker result or SecurityException is posted through the
 * Handler to the shared bus, so subscribers receive it on the thread that called start().
 */
package com.startapp.quicksearchbox.core.machine;

import android.content.Intent;
import android.os.Handler;

import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.events.ProcessingDoneEvent;
import com.startapp.quicksearchbox.core.events.SecurityEvent;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicLong;

public class SearchMachineImpl implements SearchMachine {
    private static final String LOG_TAG = SearchMachineImpl.class.getSimpleName();
    final SearchEngineProvider provider;
    /**
     * Number of start() calls not yet matched by stop(); resources are built only when it goes
     * from 0 to 1.
     */
    int activeCounter;
    /**
     * Keyed by engine class name, so the provider ids used in process() and item.engineId() in
     * intentOf() must equal those names to find an engine.
     */
    Map<String, SearchEngine> engines;
    ExecutorService threadPool;
    /**
     * Holds the id of the latest process() call; queued workers compare their own id against it to
     * detect that a newer query has arrived.
     */
    AtomicLong processIds;
    Handler uiHandler;

    private static int getNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public SearchMachineImpl(SearchEngineProvider provider) {
        this.provider = provider;
    }

    @Override
    public void start() {
        // If stop() brought the count to zero but the delayed destroy has not run yet, the machine
        // is still alive and its existing pool and engines are reused.
        if (activeCounter == 0 && !isAlive()) {
            engines = new HashMap<>();
            // Handler() binds to the calling thread's Looper, so start() must run on a Looper
            // thread such as the main thread.
            uiHandler = new Handler();
            processIds = new AtomicLong();

            threadPool = new ForkJoinPool(getNumberOfCores(),
                    ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, false);

            for (SearchEngine engine : provider.createEngines()) {
                engines.put(engine.getClass().getName(), engine);
            }
        }

        activeCounter++;
    }

    @Override
    public void stop() {
        activeCounter--;

        if (activeCounter == 0) {
            // Destroy only if nobody restarted the machine in the meantime
            uiHandler.postDelayed(() -> {
                // Checked again when the delayed task runs, because a start() during the
                // two-second delay raises the count and cancels the teardown.
                if (activeCounter == 0) {
                    destroy();
                }
            }, 2_000);
        }
    }

    void destroy() {
        // A second destroy, or a destroy before start, does nothing.
        if (!isAlive()) {
            return;
        }

        for (SearchEngine engine : engines.values()) {
            engine.destroy();
        }
        engines.clear();
        engines = null;

        // shutdownNow interrupts running engine tasks; uiHandler and processIds are kept, and
        // start() recreates the rest.
        threadPool.shutdownNow();
        threadPool = null;
    }

    @Override
    public boolean isAlive() {
        return threadPool != null;
    }

    @Override
    public void process(String query) {
        if (!isAlive()) {
            return;
        }

        final long processId = processIds.incrementAndGet();
        final String trimmedQuery = query.trim();

        // Running total passed from engine to engine: with A returning 3 from 0, B receives 3.
        // Unavailable engines leave the total unchanged.
        int estimatedTips = 0;
        for (String engineId : provider.getEngines()) {
            final SearchEngine e = engines.get(engineId);
            if (e == null) {
                // No engine instance for this id, skip it
                continue;
            }
            final boolean available =
                    provider.isEngineAvailable(engineId) && provider.isEngineEnabled(engineId);

            if (available) {
                estimatedTips = e.getTips(estimatedTips);
            }
            // Copied per iteration so that each task sees the total as it stood when its engine
            // was reached.
            final int estimateTipsCapture = estimatedTips;
            final boolean availableCapture = available;

            // Outdated queries and unavailable engines are processed in ghost mode
            threadPool.submit(() -> {
                // The outdated check runs inside the worker, so a task still queued when a newer
                // process() call increments processIds runs in ghost mode.
                performProcess(e, trimmedQuery, processId != processIds.get() || !availableCapture, estimateTipsCapture);
            });
        }
    }

    private void performProcess(final SearchEngine e, final String query, final boolean ghostOnly, final int estimatedTips) {
        try {
            final Map<ResultSource, List<ResultItem>> results = e.process(query, ghostOnly, estimatedTips);
            // A null or empty result posts no event.
            if (results != null && results.size() > 0) {
                uiHandler.post(() -> bus.post(ProcessingDoneEvent.create(query, results)));
            }

        } catch (SecurityException ex) {
            // The event names the failing engine by class name, which is also its key in engines.
            uiHandler.post(() -> bus.post(SecurityEvent.create(e.getClass().getName(), ex)));
        } catch (Throwable ex) {
            // Other engine errors are ignored
        }
    }

    @Override
    public Intent intentOf(ResultItem item) {
        // Returns null when the machine is stopped or no engine matches the item's engineId.
        if (!isAlive()) {
            return null;
        }
        final SearchEngine e = engines.get(item.engineId());
        if (e != null) {
            return e.intentOf(item);
        }
        return null;
    }
}
