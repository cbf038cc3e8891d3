/*
 * Reuses the settings source list to show only engines that still need permissions. The engine
 * provider is wrapped in a proxy whose getEngines recomputes, on every call, the engines for which
 * isEngineAvailable returns false. The methods below read engines through provider, so the item
 * count, the merged display names and the permission list follow the current grant state after
 * notifyDataSetChanged.
 */
package com.startapp.quicksearchbox.firstlaunch;

import android.Manifest;
import android.content.Context;

import com.startapp.quicksearchbox.R;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.SearchEngineProviderProxy;
import com.startapp.quicksearchbox.settings.SourceAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionsDependentSourcesAdapter extends SourceAdapter {

    @Override
    protected int getItemLayoutId() {
        return R.layout.v_permissions_dependent_item;
    }

    public PermissionsDependentSourcesAdapter(Context context, SearchEngineProvider provider) {
        super(context, new SearchEngineProviderProxy(provider){
            @Override
            public List<String> getEngines() {
                List<String> permissionsDependentEngines = new ArrayList<>();
                for (String engine : super.getEngines()) {
                    if (!isEngineAvailable(engine)) {
                        permissionsDependentEngines.add(engine);
                    }
                }
                return permissionsDependentEngines;
            }
        });
    }

    /**
     * Returns null for no engines, the bare name for one, and a merged list for two or more.
     */
    public String getDisplayNamesMerged() {
        List<String> engines = provider.getEngines();
        int n = engines.size();
        switch (n) {
            case 0:
                return null;
            case 1:
                return provider.getEngineDisplayName(engines.get(0));
            default:
                return merge(new StringBuilder(), engines, n, 0);
        }
    }

    /**
     * Recursive join from index i to n - 1. Example with A, B, C: i=0 appends "A", i=1 appends
     * fmt_comma of B, i=2 appends fmt_and of C and returns. With two engines, only "A" and fmt_and
     * of B are appended.
     */
    private String merge(StringBuilder stringBuilder, List<String> engines, int n, int i) {
        String engineDisplayName = provider.getEngineDisplayName(engines.get(i));
        if (i == n - 1) {
            stringBuilder.append(context.getString(R.string.fmt_and, engineDisplayName));
            return stringBuilder.toString();
        } else if (i == 0) {
            stringBuilder.append(engineDisplayName);
        } else {
            stringBuilder.append(context.getString(R.string.fmt_comma, engineDisplayName));
        }
        return merge(stringBuilder, engines, n, i + 1);
    }

    public String[] getPermissionsRequired() {
        List<String> permissionsRequired = new ArrayList<>();
        for (String engine : provider.getEngines()) {
            // Permissions shared by several engines are added once per engine, so the array can
            // contain duplicates.
            permissionsRequired.addAll(provider.getEnginePermissions(engine));
        }
        // Always appended, so the array is never empty, even when no engine is listed.
        permissionsRequired.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionsRequired.toArray(new String[permissionsRequired.size()]);
    }

    @Override
    public int getItemCount() {
        return provider.getEngines().size();
    }
}
