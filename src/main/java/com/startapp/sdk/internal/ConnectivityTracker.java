package com.startapp.sdk.internal;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.HashMap;
import java.util.Iterator;

public final class ConnectivityTracker extends NetworkStateTracker {
    public final HashMap<Object, Integer> networkFlags = new HashMap<>();

    public ConnectivityTracker(Context context, ConnectivityManager connectivityManager) {
        super(context, connectivityManager);
    }

    // Combines the flags recorded for all known networks.
    @Override
    public int getNetworkFlags() {
        int intValue;
        // Readers and writers must lock the map itself. Null values are skipped and an empty map
        // gives 0; for example, flags 1 and 4 give 5.
        synchronized (this.networkFlags) {
            Iterator<Integer> it = this.networkFlags.values().iterator();
            intValue = 0;
            while (it.hasNext()) {
                Integer next = it.next();
                if (next != null) {
                    intValue = next.intValue() | intValue;
                }
            }
        }
        return intValue;
    }

    /**
     * Without the network-state permission no callback is registered.
     */
    @Override
    public void registerNetworkCallback() {
        if (PermissionUtils.hasPermission(this.context, "android.permission.ACCESS_NETWORK_STATE")) {
            this.connectivityManager.registerDefaultNetworkCallback(new DefaultNetworkCallback(this));
        }
    }
}
