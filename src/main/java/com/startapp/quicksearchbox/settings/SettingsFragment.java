/*
 * Shows the list of search sources with drag-to-reorder, plus a clear-history action, an about
 * link and an ad slot. The SourceAdapter created in onViewCreated tracks edits, which the hosting
 * activity reads through hasChanges and isOrderChanged. Before the view exists, both report false.
 * While resumed, the fragment listens on the bus for PermissionsRequiredEvent and requests those
 * permissions. On a full grant it hands the view holder at the request code's adapter position
 * back to the adapter.
 */
package com.startapp.quicksearchbox.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.QsFragment;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.about.AboutActivity;

import io.start.ad.supervisor.AdBanner;
import io.start.ad.supervisor.Utils;

public class SettingsFragment extends QsFragment {
    protected RecyclerView recycler;
    private SourceAdapter adapter;
    /**
     * The delay starts at 5000 ms and doubles after each failed load without ever resetting: 5,
     * 10, 20, 40 seconds and so on.
     */
    private long bannerRetryInterval = 5000;

    public boolean hasChanges() {
        return adapter!=null && adapter.hasChanges();
    }

    public boolean isOrderChanged() { return adapter!=null && adapter.isOrderChanged(); }

    @Override
    protected int getLayoutId() {
        return R.layout.f_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.clear_all).setOnClickListener(this::onClearAllClick);
        view.findViewById(R.id.about).setOnClickListener(this::onAboutClicked);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContextSafe(), LinearLayoutManager.VERTICAL, false));
        adapter = new SourceAdapter(getContextSafe(), Qs.getSearchEngineProvider(getContextSafe()));
        recycler.setAdapter(adapter);
        // Items can only be dragged up or down. The swipe flags are 0, so onSwiped is not expected
        // to run, and each move is passed to the adapter, which records the new order.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                adapter.onMove(viewHolder, target);
                return true;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                throw new IllegalStateException();
            }
        });
        itemTouchHelper.attachToRecyclerView(recycler);
        refreshBanner();
    }

    private void refreshBanner() {

        // The context and view checks matter because a delayed retry can fire after the fragment
        // has detached or lost its view.
        Context context = getContext();

        if (context == null)
            return ;

        View view = getView();

        if (view == null)
            return;

        AdBanner adBanner = Qs.getAdManager(context).getBanner("mrec");
        ViewGroup container = view.findViewById(R.id.mrec_container);

        if (adBanner == null || container == null)
            return;

        // The 300 by 250 slot becomes visible only when an ad view arrives; a null result
        // schedules a retry.
        Utils.once(adBanner.load(300, 250), this, bannerView -> {

            if (bannerView != null) {

                container.addView(bannerView);
                container.setVisibility(View.VISIBLE);

            } else {

                // retry with a doubling delay
                container.postDelayed(this::refreshBanner, bannerRetryInterval);
                bannerRetryInterval *= 2;

            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so permission events posted while the fragment is paused
        // are not handled here.
        Qs.bus.register(this);
    }

    @Override
    public void onPause() {
        Qs.bus.unregister(this);
        super.onPause();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClearAllClick(View view) {
        if (isPaused()) return;
        // The boolean from clearAll picks the toast: true means history was cleared, false means
        // it couldn't be.
        if (Qs.getHistoryStore(getContextSafe()).clearAll()) {
            Toast.makeText(getContext(), R.string.history_cleared, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.couldnt_clear_history, Toast.LENGTH_SHORT).show();
        }
    }


    @Subscribe
    public void onPermissionsRequired(PermissionsRequiredEvent event) {
        // The event's code becomes the permission request code, which onRequestPermissionsResult
        // later uses as an adapter position.
        requestPermissions(event.permissions().toArray(new String[0]), event.requestCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A single denial aborts, as does an interrupted request with no results. showRationale is
        // true only if every permission would still show a rationale. Otherwise the user is
        // pointed to app settings.
        if (grantResults.length == 0) return;
        for (int result  : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale = true;
                for (String permission : permissions) {
                    // AND-ing across all requested permissions makes a single permission that
                    // would show no rationale enough to turn showRationale false.
                    showRationale &= shouldShowRequestPermissionRationale(permission);
                }

                if (!showRationale) {
                    Toast.makeText(getContext(), R.string.grant_permissions_via_app_settings, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        // the request code is the adapter position of the item that asked for the permissions
        RecyclerView.ViewHolder viewHolder = recycler.findViewHolderForAdapterPosition(requestCode);
        // The holder is null when the item has scrolled out of view, and then the grant is not
        // passed to the adapter.
        if (viewHolder != null) {
            adapter.onPermissionsGranted(viewHolder);
        }
    }

    public void onAboutClicked(View view) {
        // getActivity is null once the fragment is detached, and then the click does nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startActivity(new Intent(activity, AboutActivity.class));
        }
    }
}
