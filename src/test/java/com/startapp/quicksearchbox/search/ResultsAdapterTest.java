package com.startapp.quicksearchbox.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;
import com.startapp.quicksearchbox.core.engines.sms.SmsSearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules of the results list: only the current (trimmed) query's results, sources in the
 * provider's order, a group's open state kept across new results.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ResultsAdapter adapter = new ResultsAdapter(app);
    private final RecyclerView recycler = new RecyclerView(app);

    {
        recycler.setLayoutManager(new LinearLayoutManager(app));
        recycler.setAdapter(adapter);
    }

    @Test
    public void onlyResultsOfTheCurrentQueryTrimmedShow() {
        adapter.setQuery(" cat ");
        adapter.addData("ca", results(GoogleSearchEngine.class, "Web search", "cab"));
        adapter.addData(" cat ", results(GoogleSearchEngine.class, "Web search", "cat toys"));
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat food"));

        assertEquals(Arrays.asList("# Web search", "cat food"), SearchScreen.rows(recycler));
    }

    @Test
    public void sourcesFollowTheProvidersOrder() {
        adapter.setQuery("cat");
        adapter.addData("cat", results(SmsSearchEngine.class, "SMS inbox", "Feed the cat"));
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat food"));
        assertEquals(Arrays.asList("# Web search", "cat food", "# SMS inbox", "Feed the cat"),
                SearchScreen.rows(recycler));

        SearchEngineProvider provider = Qs.getSearchEngineProvider(app);
        provider.setEnginePosition(SmsSearchEngine.class.getName(), 0);
        provider.setEnginePosition(GoogleSearchEngine.class.getName(), 6);
        adapter.reInitData();
        assertEquals(Arrays.asList("# SMS inbox", "Feed the cat", "# Web search", "cat food"),
                SearchScreen.rows(recycler));
    }

    @Test
    public void anOpenedGroupStaysOpenWhenNewResultsCome() {
        adapter.setQuery("cat");
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat 1", "cat 2", "cat 3", "cat 4", "cat 5"));
        assertEquals(4, adapter.getItemCount());

        SearchScreen.row(recycler, 0).performClick();
        assertEquals(6, adapter.getItemCount());
        adapter.addData("cat", results(GoogleSearchEngine.class, "Web search", "cat 1", "cat 2", "cat 3", "cat 4"));
        assertEquals(5, adapter.getItemCount());
    }

    private Map<ResultSource, List<ResultItem>> results(Class<?> engine, String sourceTitle, String... titles) {
        ResultSource source = ResultSource.builder().setEngineId(engine.getName()).setTitle(sourceTitle).build();
        List<ResultItem> items = new ArrayList<>();
        for (String title : titles) {
            items.add(ResultItem.builder().setEngineId(engine.getName()).setTitle(title).build());
        }
        return Collections.singletonMap(source, items);
    }
}
