/*
 * Contract for a banner that loads asynchronously and hands its View to a lifecycle-bound
 * consumer.
 */
package com.startapp.client.ad;

import android.view.View;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

public interface AdBanner {
    void load(LifecycleOwner lifecycleOwner, Consumer<View> consumer);
}
