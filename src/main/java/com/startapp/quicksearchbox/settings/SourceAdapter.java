package com.startapp.quicksearchbox.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per search source, in the provider's order: its name, a switch that enables it, and a
 * grant button while it lacks permissions. Rows are read from the provider on every bind, so a
 * filtering provider (see PermissionsDependentSourcesAdapter) shows its current list.
 */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.ViewHolder> {
    protected final Context context;
    protected final SearchEngineProvider provider;
    private boolean changes;
    private boolean orderChanged;

    public SourceAdapter(Context context, SearchEngineProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    protected int getItemLayoutId() {
        return R.layout.v_source_item;
    }

    /**
     * True after a source was enabled, disabled or granted its permissions.
     */
    public boolean hasChanges() {
        return changes;
    }

    public boolean isOrderChanged() {
        return orderChanged;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String engine = provider.getEngines().get(position);
        boolean available = provider.isEngineAvailable(engine);
        holder.title.setText(provider.getEngineDisplayName(engine));
        // The first-launch row has the name only.
        if (holder.enabled != null) {
            holder.enabled.setOnCheckedChangeListener(null);
            holder.enabled.setChecked(provider.isEngineEnabled(engine));
            holder.enabled.setEnabled(available);
            holder.enabled.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
                provider.setEngineEnabled(engine, checked);
                changes = true;
            });
        }
        if (holder.grant != null) {
            holder.grant.setVisibility(available ? View.GONE : View.VISIBLE);
            // The request code is the row's position, so the grant comes back to this row.
            holder.grant.setOnClickListener(v -> Qs.bus.post(PermissionsRequiredEvent.create(
                    provider.getEnginePermissions(engine), holder.getAdapterPosition())));
        }
    }

    @Override
    public int getItemCount() {
        return provider.getEngines().size();
    }

    /**
     * Moves the dragged row to the target's place and stores every source's new position.
     */
    public void onMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        List<String> engines = new ArrayList<>(provider.getEngines());
        engines.add(to, engines.remove(from));
        for (int i = 0; i < engines.size(); i++) {
            provider.setEnginePosition(engines.get(i), i);
        }
        orderChanged = true;
        notifyItemMoved(from, to);
    }

    /**
     * The row's source has its permissions now: show it as available.
     */
    public void onPermissionsGranted(RecyclerView.ViewHolder viewHolder) {
        changes = true;
        notifyItemChanged(viewHolder.getAdapterPosition());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final CompoundButton enabled;
        final View grant;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            enabled = itemView.findViewById(R.id.enabled);
            grant = itemView.findViewById(R.id.grant);
        }
    }
}
