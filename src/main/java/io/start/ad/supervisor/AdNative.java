package io.start.ad.supervisor;

import android.util.Pair;

import androidx.lifecycle.LiveData;

public interface AdNative {
    /**
     * The LiveData receives the network's id paired with its native ad object, or with null when
     * no ad could be loaded. It receives null alone when the network failed to initialise.
     */
    LiveData<Pair<String, Object>> load();
}
