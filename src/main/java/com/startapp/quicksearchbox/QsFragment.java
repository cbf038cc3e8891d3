/*
 * Abstract base fragment: a subclass supplies only a layout id, which onCreateView inflates.
 * Analytics is fetched on attach, and a resumed flag mirrors QsActivity's.
 */
package com.startapp.quicksearchbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates getLayoutId() and tracks analytics and the paused state.
 */
public abstract class QsFragment extends Fragment {
    protected QsAnalytics analytics;
    private boolean resumed;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analytics = QsAnalytics.get(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself;
        // passing true would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    public boolean isPaused() {
        return !resumed;
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, rather than
     * returning null.
     */
    public Context getContextSafe() {
        return requireContext();
    }
}
