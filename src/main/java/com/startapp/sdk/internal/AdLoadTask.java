/*
 * Runnable that starts an AdLoader's load through ClickTracker. It marks the loader as loading,
 * prepares, picks the fast or normal load path, and then runs the loader's optional start
 * callback. Errors are reported rather than thrown.
 */
package com.startapp.sdk.internal;

import com.startapp.sdk.adsbase.remoteconfig.MetaData;

public final class AdLoadTask implements Runnable {
    public final AdLoader loader;

    public AdLoadTask(AdLoader adLoader) {
        this.loader = adLoader;
    }

    // Starts loading once, unless the loader is destroyed or already loading.
    @Override
    public final void run() {
        AdLoader loader = this.loader;
        if (!loader.destroyed && !loader.loading) {
            try {
                // Set before the load calls so that a second run sees loading and does nothing; it
                // is not reset here, even when a load call throws.
                loader.loading = true;
                ClickTracker.prepare(loader.context);
                // The fast path needs both the loader's own fastLoadAllowed flag and the MetaData
                // switch.
                if (loader.fastLoadAllowed && MetaData.getInstance().isFastLoadEnabled()) {
                    ClickTracker.fastLoad(loader.context, loader.preferences);
                } else {
                    ClickTracker.load(loader.context, loader.preferences);
                }
                Runnable onLoadStarted = loader.onLoadStarted;
                if (onLoadStarted != null) {
                    onLoadStarted.run();
                }
            } catch (Throwable th) {
                ErrorTracker.report(th);
            }
        }
    }
}
