/*
 * Runs SearchMachineImpl with a single recording engine and turns each ProcessingDoneEvent from
 * the shared bus into strings of the form "query + source title: [item titles]". The test takes
 * over the machine's thread pool so two queries queue up behind a blocked job, then disables the
 * engine and sends a third query. It checks the three strings in the order they arrived.
 */
package com.startapp.quicksearchbox.core.machine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.startapp.quicksearchbox.core.R;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngine;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.SearchEngineDescriptor;
import com.startapp.quicksearchbox.core.events.ProcessingDoneEvent;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A query that a newer one overtook before its engine ran, and a disabled engine, run in ghost
 * mode; results come back on the machine's bus, keyed by source, for the trimmed query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMachineImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One string per source entry of each event, in delivery order.
     */
    private final List<String> posted = new ArrayList<>();

    @After
    public void tearDown() {
        // The bus is a static field on SearchMachine, so staying subscribed would feed later
        // tests' events into this instance.
        SearchMachine.bus.unregister(this);
    }

    @Test
    public void outdatedQueriesAndDisabledEnginesRunInGhostMode() throws Exception {
        DefaultSearchEngineProvider provider = new OneEngineProvider(app);
        SearchMachineImpl machine = new SearchMachineImpl(provider);
        machine.start();
        SearchMachine.bus.register(this);

        // One worker, held until both queries are in: the first is outdated when its turn comes.
        CountDownLatch gate = new CountDownLatch(1);
        // The machine's pool is shut down and replaced by a single worker, so jobs run one at a
        // time in submission order.
        machine.threadPool.shutdownNow();
        ExecutorService worker = machine.threadPool = Executors.newSingleThreadExecutor();
        worker.submit(() -> { gate.await(); return null; });
        machine.process("c");
        machine.process(" ca ");
        gate.countDown();
        // A no-op queued after the others finishes only once everything before it has, so get()
        // waits for both query jobs.
        worker.submit(() -> null).get();

        // The id is the engine's class name, the same value RecordingEngine sets as its engine id.
        provider.setEngineEnabled(RecordingEngine.class.getName(), false);
        machine.process("cat");
        worker.submit(() -> null).get();
        // Delivers any bus posts queued on the main looper before posted is checked.
        ShadowLooper.idleMainLooper();

        // "c" was overtaken by " ca " before it ran; " ca " arrives trimmed as "ca"; "cat" runs in
        // ghost mode because the engine is now disabled.
        assertEquals(Arrays.asList("c (ghost): []", "ca: [ca]", "cat (ghost): []"), posted);
    }

    @Subscribe
    public void onProcessingDone(ProcessingDoneEvent event) {
        for (Map.Entry<ResultSource, List<ResultItem>> entry : event.results().entrySet()) {
            List<String> titles = new ArrayList<>();
            for (ResultItem item : entry.getValue()) {
                titles.add(item.title());
            }
            // For example, query "ca" with source title "" and one item titled "ca" gives "ca:
            // [ca]".
            posted.add(event.query() + entry.getKey().title() + ": " + titles);
        }
    }

    /**
     * Finds the query as its only result, none in ghost mode; names its source after the mode.
     */
    public static class RecordingEngine extends DefaultSearchEngine {
        @Override
        public Map<ResultSource, List<ResultItem>> process(String query, boolean ghost, int tips) {
            ResultSource source = ResultSource.builder()
                    .setEngineId(getClass().getName())
                    .setTitle(ghost ? " (ghost)" : "")
                    .build();
            List<ResultItem> items = ghost ? Collections.emptyList() : Collections.singletonList(
                    ResultItem.builder().setEngineId(getClass().getName()).setTitle(query).build());
            return Collections.singletonMap(source, items);
        }

        @Override
        public Intent intentOf(ResultItem item) {
            // Returns no intent; the test reads only titles.
            return null;
        }
    }

    public static class OneEngineProvider extends DefaultSearchEngineProvider {
        public OneEngineProvider(Application app) {
            super(app);
        }

        @Override
        public List<SearchEngineDescriptor> getDescriptors() {
            // A single descriptor, so each processed query adds one entry to posted.
            return Collections.singletonList(SearchEngineDescriptor.create(RecordingEngine.class, R.string.web_search));
        }
    }
}
