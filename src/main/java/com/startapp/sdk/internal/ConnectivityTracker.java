/*
 * Tracks network state by keeping a flag value per network in a map and reporting the bitwise OR
 * of all values. It registers a default network callback only when the app holds
 * ACCESS_NETWORK_STATE; otherwise nothing is registered.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Iterator;

public final class ConnectivityTracker extends NetworkStateTracker {
    /**
     * Keyed by network object. Readers must lock this map, as getNetworkFlags does.
     */
    public final HashMap<Object, Integer> networkFlags = new HashMap<>();

    public ConnectivityTracker(Context context, ConnectivityManager connectivityManager) {
        super(context, connectivityManager);
    }

    // Combines the flags recorded for all known networks.
    @Override
    public int getNetworkFlags() {
        int flags;
        synchronized (this.networkFlags) {
            Iterator<Integer> it = this.networkFlags.values().iterator();
            flags = 0;
            while (it.hasNext()) {
                Integer next = it.next();
                // Null values are skipped, and an empty map yields 0. Example: values 1 and 4 give
                // 1 | 4 = 5.
                if (next != null) {
                    flags = next.intValue() | flags;
                }
            }
        }
        return flags;
    }

    @Override
    public void registerNetworkCallback() {
        if (PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_NETWORK_STATE")) {
            this.connectivityManager.registerDefaultNetworkCallback(new DefaultNetworkCallback(this));
        }
    }
}
