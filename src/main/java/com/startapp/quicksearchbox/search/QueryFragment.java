/*
 * Hosts the search text box with clear and search-icon buttons. Typing toggles the clear button
 * and also feeds the host activity's watcher. The keyboard action or the icon posts a
 * ResultClickedEvent built from the query. Clearing empties the box, posts ClearClickedEvent and
 * may show an interstitial ad at most once per minute. While resumed, the fragment listens for
 * EditQueryEvent to replace the text.
 */
package com.startapp.quicksearchbox.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsFragment;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.google.GoogleSearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.utils.CompatUtils;
import com.startapp.quicksearchbox.utils.KeyboardUtils;

import io.start.ad.supervisor.AdInterstitial;

public class QueryFragment extends QsFragment {

	protected EditText query;
	protected View clear;
	protected ImageView icon;
	protected TextWatcher queryWatcher;

	private AdInterstitial interstitial;


	/**
	 * Preference file name and key holding the time an interstitial was last shown.
	 */
	private static final String PREFS = "45b0170ccad8dd56";
	private static final String LAST_SHOWN = "e6a989dd61cd8a0b";
    /**
     * Minimum gap of 60,000 ms between interstitials.
     */
    private static final long INTERSTITIAL_INTERVAL = 1 * 60 * 1000;

    @Override
	protected int getLayoutId() {
		return R.layout.v_query;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement Client, otherwise this cast throws ClassCastException.
		Client client = (Client) getActivity();
		if (client != null) {
			queryWatcher = client.getQueryTextWatcher();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		interstitial = Qs
				.getAdManager(view.getContext())
				.getInterstitial("interstitial");

		query = view.findViewById(R.id.query);
		query.setOnEditorActionListener(this::onEditorAction);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				QueryFragment.this.onQueryTextChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clear = view.findViewById(R.id.clear);
		clear.setOnClickListener(this::onClearClicked);
        icon = view.findViewById(R.id.icon);
        icon.setOnClickListener(this::onIconClicked);

        CompatUtils.setBackgroundDrawableTint(clear, R.color.colorAccent);
        CompatUtils.setDrawableTint(icon, R.color.colorAccent);

		// Added after this fragment's own listener; onDestroyView removes it again.
		query.addTextChangedListener(queryWatcher);
	}

	@Override
	public void onDestroyView() {
		query.removeTextChangedListener(queryWatcher);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Qs.bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Qs.bus.unregister(this);
	}

	public void onQueryTextChanged(CharSequence s) {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
		// text appears.
		clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		analytics.selectContent("search","keyboard");
		performSearch();
		// Returning true consumes every editor action, whatever the actionId is.
		return true;
	}

	public void onClearClicked(View v) {
		if (isPaused()) {
			return;
		}

		query.setText("");
		Qs.bus.post(ClearClickedEvent.instance);

		FragmentActivity activity = getActivity();
		if (activity != null && interstitial != null) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long lastShown = prefs.getLong(LAST_SHOWN, 0);
            long timeNow = System.currentTimeMillis();
            // With the default lastShown of 0, the first clear is always eligible; afterwards, for
            // example, a lastShown of 1,000,000 needs timeNow above 1,060,000.
            if (lastShown + INTERSTITIAL_INTERVAL < timeNow) {
			    if (interstitial.isLoaded()) {
				    // The timestamp is stored only when show reports success, so a failed show
				    // leaves the ad eligible on the next clear.
				    if (interstitial.show(activity)) {
                        prefs.edit().putLong(LAST_SHOWN, timeNow).apply();
                    }
                    return;
                } else {
                    // Not loaded yet: loading starts here so a later clear can show it.
                    interstitial.load();
                }
            }
		}

	}

	public void onIconClicked(View v) {

		if (isPaused()) {
			return;
		}

		analytics.selectContent("search","icon");

		performSearch();
	}

	private void performSearch() {
		KeyboardUtils.hide(query);
		// Blank or whitespace-only queries are ignored, but a non-blank query is passed on
		// untrimmed.
		if (!query.getText().toString().trim().isEmpty()) {
			ResultItem item = GoogleSearchEngine.buildResultItem(getContextSafe(), GoogleSearchEngine.class, query.getText().toString());
			Qs.bus.post(ResultClickedEvent.create(item));
		}
	}

	public String getQuery() {
		return query == null ? "" : query.getText().toString();
	}

	public void setQuery(String text) {
		if (query != null) {
			query.setText(text);
			// Puts the cursor at the end; text must not be null.
			query.setSelection(text.length());
		}
	}

	@Subscribe
	public void onEditQueryEvent(EditQueryEvent e) {
		// For example, " cats " becomes "cats ", leaving the cursor after the trailing space,
		// ready for more words.
		setQuery(e.text().trim() + " ");
	}

	public interface Client {
		TextWatcher getQueryTextWatcher();
	}

}
