/*
 * Saves web queries into a history store while moving Robolectric's clock forward, then compares
 * the ranked titles with a list built alongside. Each save moves the clock one second, so every
 * use has its own time, and a one-day jump splits the uses across two days. The same expected list
 * is then checked against a second store made on the same application, which passes only if the
 * ranking can be rebuilt from what the first store wrote.
 */
package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * History ranks a newer day first, then more uses, then the latest use, keeps 20 choices and reads
 * them back from its file. The store's package is instrumented so that it reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.startapp.quicksearchbox.search")
public class HistoryStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ranksByDayThenUsesThenRecencyAndKeepsTwenty() {
        HistoryStore store = new HistoryStore(app);
        use(store, "yesterday's favourite");
        use(store, "yesterday's favourite");
        use(store, "yesterday's favourite");
        // Three uses on the earlier day still rank below two uses on the later day, because the
        // day comes first; "yesterday's favourite" never appears in the expected list, since it
        // ends up 21st.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        use(store, "used twice");
        use(store, "used twice");
        List<String> expected = new ArrayList<>(Collections.singletonList("used twice"));
        // Each single-use query goes in at index 1: below "used twice", which has two uses that
        // day, and above the previous query, being newer. After 19 passes the list holds 20
        // entries, "query 18" second and "query 0" last.
        for (int i = 0; i < 19; i++) {
            use(store, "query " + i);
            expected.add(1, "query " + i);
        }

        assertEquals(expected, HistoryTest.titles(store));
        // A new store on the same application has to read back the same 20 titles in the same
        // order.
        assertEquals(expected, HistoryTest.titles(new HistoryStore(app)));
    }

    /**
     * Saves a web result built for the query as a chosen item, then moves the clock one second so
     * the next use is strictly later.
     */
    private void use(HistoryStore store, String query) {
        store.saveChoice(GoogleSearchEngine.buildResultItem(app, GoogleSearchEngine.class, query));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }
}
