/*
 * Handles the end of a cached video download. The result is forwarded to an optional delegate. On
 * success, the file path and time are recorded on the ad, which then moves to the newest end of
 * the store's list before the list is written to storage.
 */
package com.startapp.sdk.internal;

import android.content.Context;

import com.startapp.sdk.adsbase.AdsCommonMetaData;
import com.startapp.sdk.adsbase.cache.CachedVideoAd;

public final class CachedVideoDownloadListener implements VideoDownloadListener {

    public final VideoDownloadListener delegate;
    public final CachedVideoAd cachedVideoAd;
    public final Context context;
    public final CachedVideoAdsStore manager;

    public CachedVideoDownloadListener(CachedVideoAdsStore manager, VideoDownloadListener delegate, CachedVideoAd cachedVideoAd, Context context) {
        this.manager = manager;
        this.delegate = delegate;
        this.cachedVideoAd = cachedVideoAd;
        this.context = context;
    }

    @Override
    public void onDownloadFinished(String path) {
        if (delegate != null) {
            delegate.onDownloadFinished(path);
        }
        // A null path means the download did not produce a file; the delegate is still notified,
        // but the cache is left unchanged.
        if (path != null) {
            cachedVideoAd.setTimestamp(System.currentTimeMillis());
            cachedVideoAd.setFilePath(path);
            // Move the ad to the end of the cache, keeping room for it, and persist the cache
            manager.cachedAds.remove(cachedVideoAd);
            manager.trimToSize(AdsCommonMetaData.getInstance().getVideoConfig().getMaxCachedVideos() - 1);
            manager.cachedAds.add(cachedVideoAd);
            CacheStorage.writeObject(context, "CachedAds", manager.cachedAds);
        }
    }
}
