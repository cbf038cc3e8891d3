/*
 * Shows recently chosen results from a HistoryStore in a vertical list and passes saves and
 * removals on to that store. The store is fetched in onCreate, and the list and adapter are built
 * in onViewCreated. The first onResume then loads the store's ranked items into the adapter.
 */
package com.startapp.quicksearchbox.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsFragment;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.results.ResultItem;

public class HistoryFragment extends QsFragment {

	private static final String LOG_TAG = "HistoryFragment";

	private HistoryStore store;

	protected RecyclerView recycler;
	private HistoryAdapter adapter;

	private boolean wasShown;

	@Override
	protected int getLayoutId() {
		return R.layout.v_recycler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = Qs.getHistoryStore(getContextSafe());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recycler = view.findViewById(R.id.recycler);
		recycler.setLayoutManager(new LinearLayoutManager(getContextSafe(), RecyclerView.VERTICAL, false));
		recycler.setAdapter(adapter = new HistoryAdapter(getContextSafe()));
	}

	@Override
	public void onResume() {
		super.onResume();
		Qs.bus.register(this);
		// Only the first resume loads data; later refreshes need an explicit onShow call.
		if (!wasShown) {
			onShow();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Qs.bus.unregister(this);
	}

	public void onShow() {
		wasShown = true;
		if (adapter != null) {
			adapter.setData(store.getRecentItems());
		}
	}

	public void saveChoice(ResultItem resultItem) {
		store.saveChoice(resultItem);
	}

	/**
	 * Removes from the store, which persists the change, then from the adapter so the visible list
	 * matches.
	 */
	public void removeFromHistory(ResultItem resultItem) {
		store.remove(resultItem);
		adapter.remove(resultItem);
	}

	public void onHide() {
	}

}
