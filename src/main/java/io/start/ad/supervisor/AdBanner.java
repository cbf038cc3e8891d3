package io.start.ad.supervisor;

import android.view.View;

import androidx.lifecycle.LiveData;

public interface AdBanner {
    /**
     * Width and height are in dp. The LiveData receives the loaded view, or null when no ad could
     * be loaded.
     */
    LiveData<View> load(int width, int height);
}
