package com.startapp.quicksearchbox.search;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The search screen as a test drives it: started through its controller, typed into, its lists
 * read row by row ("# title" for a source's header, the title for a row). close() pauses it, so
 * it leaves the buses the next test uses.
 */
class SearchScreen {

    final ActivityController<SearchActivity> controller;
    final SearchActivity activity;

    SearchScreen(Intent intent) {
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    SearchScreen() {
        this(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    /**
     * Web suggestions would go to the internet: tests that do not route them to a local server
     * turn the web source off (its engine still opens web results).
     */
    static void turnWebSearchOff() {
        Qs.getSearchEngineProvider(RuntimeEnvironment.getApplication())
                .setEngineEnabled(GoogleSearchEngine.class.getName(), false);
    }

    /**
     * Grants what every source asks for, so no advice comes up.
     */
    static void grantSourcePermissions() {
        SearchEngineProvider provider = Qs.getSearchEngineProvider(RuntimeEnvironment.getApplication());
        for (String engine : provider.getEngines()) {
            List<String> permissions = provider.getEnginePermissions(engine);
            if (permissions != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions.toArray(new String[0]));
            }
        }
    }

    void type(String text) {
        activity.fragmentQuery.query.setText(text);
        ShadowLooper.idleMainLooper();
    }

    String query() {
        return activity.fragmentQuery.getQuery();
    }

    RecyclerView results() {
        return activity.fragmentResults.recycler;
    }

    RecyclerView history() {
        return activity.fragmentHistory.recycler;
    }

    static List<String> rows(RecyclerView recycler) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = row(recycler, i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            rows.add(row.findViewById(R.id.expand) != null ? "# " + title : title);
        }
        return rows;
    }

    /**
     * A fresh row view bound to the adapter's data at position, as the list would show it.
     */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Lets the engines' threads work until the rows pass the check, for at most 5 s.
     */
    static List<String> awaitRows(RecyclerView recycler, Predicate<List<String>> check) throws InterruptedException {
        List<String> rows = null;
        for (int tries = 0; tries < 250; tries++, Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            rows = rows(recycler);
            if (check.test(rows)) {
                return rows;
            }
        }
        fail("rows never came: " + rows);
        return rows;
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
