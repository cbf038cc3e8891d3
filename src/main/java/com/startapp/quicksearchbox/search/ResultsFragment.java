/*
 * Displays search results in a vertical list backed by a ResultsAdapter. While resumed it
 * subscribes on two buses. A ProcessingDoneEvent appends a query's results, and a
 * ClearClickedEvent empties the adapter. setQuery and onOrderChanged are called from outside to
 * steer it, and scrolling down hides the soft keyboard.
 */
package com.startapp.quicksearchbox.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsFragment;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.events.ProcessingDoneEvent;
import com.startapp.quicksearchbox.core.machine.SearchMachine;
import com.startapp.quicksearchbox.utils.KeyboardUtils;

public class ResultsFragment extends QsFragment {

	protected RecyclerView recycler;

	private RecyclerView.OnScrollListener scrollListener;

	private ResultsAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.v_recycler;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recycler = view.findViewById(R.id.recycler);
		recycler.setLayoutManager(new LinearLayoutManager(getContextSafe(), RecyclerView.VERTICAL, false));
		recycler.setAdapter(adapter = new ResultsAdapter(getContextSafe()));
	}

	@Override
	public void onResume() {
		super.onResume();
		SearchMachine.bus.register(this);
		Qs.bus.register(this);

		// A fresh listener is attached on each resume and removed in onPause, so listeners do not
		// pile up across resume cycles.
		if (recycler != null) {
			recycler.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Hides the keyboard only when scrolling down and the first row has no bound
					// view holder, meaning it has left the laid-out area.
					if (dy > 0 && recyclerView.findViewHolderForAdapterPosition(0) == null) {
						KeyboardUtils.hide(getActivity());
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		SearchMachine.bus.unregister(this);
		Qs.bus.unregister(this);

		if (recycler != null) {
			recycler.removeOnScrollListener(scrollListener);
			scrollListener = null;
		}
	}

	@Subscribe
	public void onQueryResults(ProcessingDoneEvent e) {
		// The adapter exists only after onViewCreated, so events before that are dropped.
		if (adapter != null) {
			adapter.addData(e.query(), e.results());
		}
	}

	@Subscribe
	public void onClearClicked(ClearClickedEvent event) {
		if (adapter != null) {
			adapter.clearData();
		}
	}

	public void setQuery(String query) {
		if (adapter != null) {
			adapter.setQuery(query);
		}
	}

	public void onOrderChanged() {
		if (adapter != null) {
			// Asks the adapter to rebuild its data after an ordering change made elsewhere.
			adapter.reInitData();
		}
	}
}
