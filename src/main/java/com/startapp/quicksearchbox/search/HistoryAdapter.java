/*
 * RecyclerView adapter over its own copy of the history items. It reuses ResultsAdapter's item
 * layout and ItemHolder, so history rows bind and click like result rows. setData replaces the
 * whole list, and remove takes out one row with an animation.
 */
package com.startapp.quicksearchbox.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.results.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent choices, in the order the history store ranks them, shown as result rows.
 */
public class HistoryAdapter extends RecyclerView.Adapter<ResultsAdapter.ItemHolder> {

	private final LayoutInflater inflater;
	/**
	 * The adapter's own list: setData copies into it, so later changes to the caller's list do not
	 * show here.
	 */
	private final List<ResultItem> items = new ArrayList<>();

	public HistoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<ResultItem> data) {
		// data must not be null, or addAll throws after the list is already cleared.
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void remove(ResultItem item) {
		// indexOf uses ResultItem.equals, so only the first equal item is removed. An item not
		// present is ignored.
		int position = items.indexOf(item);
		if (position >= 0) {
			items.remove(position);
			// Notifies only the removed row, so it animates out and the rows after it shift up by
			// one.
			notifyItemRemoved(position);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ResultsAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ResultsAdapter.ItemHolder(inflater.inflate(R.layout.v_result_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ResultsAdapter.ItemHolder holder, int position) {
		holder.bind(items.get(position));
	}
}
