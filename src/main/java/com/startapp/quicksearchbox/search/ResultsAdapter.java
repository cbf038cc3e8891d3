package com.startapp.quicksearchbox.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the current query grouped by source: a header row per source that has items, then its
 * items (three while the group is closed). Sources follow the provider's engine order.
 */
public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_GROUP = 0;
	private static final int TYPE_ITEM = 1;

	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Compared with the query of each arriving result, which the search machine trims.
	 */
	private String query = "";

	/**
	 * Groups in arrival order; a new result for a known source keeps its place and open state.
	 */
	private final Map<ResultSource, ResultItems> groups = new LinkedHashMap<>();

	/**
	 * What the rows show: a ResultSource for a header, a ResultItem for an item.
	 */
	private final List<Object> rows = new ArrayList<>();

	public ResultsAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setQuery(String query) {
		this.query = query.trim();
	}

	/**
	 * Results of a query other than the current one are dropped. Each source's list replaces the
	 * one shown before; an empty list hides the source.
	 */
	public void addData(String query, Map<ResultSource, List<ResultItem>> results) {
		if (!this.query.equals(query)) {
			return;
		}
		for (Map.Entry<ResultSource, List<ResultItem>> entry : results.entrySet()) {
			ResultItems items = new ResultItems(new ArrayList<>(entry.getValue()));
			ResultItems previous = groups.get(entry.getKey());
			if (previous != null && previous.isOpened()) {
				items.toggle();
			}
			groups.put(entry.getKey(), items);
		}
		reInitData();
	}

	public void clearData() {
		groups.clear();
		reInitData();
	}

	/**
	 * Rebuilds the rows, reading the engine order again (it changes in settings). Sources of one
	 * engine keep their arrival order.
	 */
	public void reInitData() {
		final Comparator<String> engines = Qs.getSearchEngineProvider(context).getEnginesComparator();
		List<ResultSource> sources = new ArrayList<>(groups.keySet());
		Collections.sort(sources, (a, b) -> engines.compare(a.engineId(), b.engineId()));

		rows.clear();
		for (ResultSource source : sources) {
			ResultItems items = groups.get(source);
			if (items.size() == 0) {
				continue;
			}
			rows.add(source);
			for (int i = 0, n = items.size(); i < n; i++) {
				rows.add(items.get(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof ResultSource ? TYPE_GROUP : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_GROUP) {
			return new GroupHolder(inflater.inflate(R.layout.v_result_group, parent, false));
		}
		return new ItemHolder(inflater.inflate(R.layout.v_result_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Object row = rows.get(position);
		if (holder instanceof GroupHolder) {
			((GroupHolder) holder).bind((ResultSource) row);
		} else {
			((ItemHolder) holder).bind((ResultItem) row);
		}
	}

	class GroupHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView expand;
		ResultSource source;

		GroupHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.icon);
			title = view.findViewById(R.id.title);
			expand = view.findViewById(R.id.expand);
			view.setOnClickListener(v -> {
				ResultItems items = groups.get(source);
				if (items != null && items.canExpand()) {
					items.toggle();
					reInitData();
				}
			});
		}

		void bind(ResultSource source) {
			this.source = source;
			ResultItems items = groups.get(source);
			title.setText(source.title());
			bindIcon(icon, source.iconUri());
			if (items.canExpand()) {
				expand.setText(items.isOpened() ? R.string.show_less : R.string.show_all);
				expand.setVisibility(View.VISIBLE);
			} else {
				expand.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A result row; the history list shows its rows with it too.
	 */
	static class ItemHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;
		final TextView text;
		final View edit;
		ResultItem item;

		ItemHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.icon);
			title = view.findViewById(R.id.title);
			text = view.findViewById(R.id.text);
			edit = view.findViewById(R.id.edit);
			view.setOnClickListener(v -> Qs.bus.post(ResultClickedEvent.create(item)));
			edit.setOnClickListener(v -> Qs.bus.post(EditQueryEvent.create(item.title())));
		}

		void bind(ResultItem item) {
			this.item = item;
			title.setText(item.title());
			text.setText(item.text());
			text.setVisibility(item.text() == null || item.text().isEmpty() ? View.GONE : View.VISIBLE);
			edit.setVisibility(Boolean.TRUE.equals(item.editable()) ? View.VISIBLE : View.GONE);
			bindIcon(icon, item.iconUri());
		}
	}

	static void bindIcon(ImageView icon, String iconUri) {
		ViewGroup.LayoutParams size = icon.getLayoutParams();
		ImageUtils.bindImage(icon, iconUri, size.width, size.height);
	}
}
