/*
 * Keeps a list of cached video files and starts downloads of new ones. On the first cacheVideo
 * call, the list is read from storage under CachedAds, trimmed to the configured maximum, and
 * written back if anything was removed. Each call then derives a file name from the URL and starts
 * a VideoDownloader, whose CachedVideoCallback reports to the listener. Trimming skips files used
 * by any ad currently held in the AdRegistry.
 */
package com.startapp.sdk.internal;

import android.content.Context;
import android.util.Base64;

import com.startapp.sdk.ads.video.VideoAdDetails;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.AdsCommonMetaData;
import com.startapp.sdk.adsbase.cache.CachedVideoAd;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class VideoCacheManager {
    /**
     * Eviction walks this list from the head, so earlier entries are removed first. It stays null
     * until the first cacheVideo call reads it from storage.
     */
    public LinkedList<CachedVideoAd> cachedAds;
    public final Context context;
    public final Lazy metaCache;
    /**
     * Supplies the AdRegistry whose ads are checked before a file is evicted.
     */
    public final Lazy prefsSupplier;

    public VideoCacheManager(Context context, Lazy metaCache, Lazy prefsSupplier) {
        this.context = context;
        this.metaCache = metaCache;
        this.prefsSupplier = prefsSupplier;
    }

    // Deletes cached videos not used by any loaded ad until at most maxCount remain.
    public final boolean evictOldAds(int maxCount) {
        // Requires cachedAds to be non-null, which cacheVideo ensures before calling.
        Iterator<CachedVideoAd> it = cachedAds.iterator();
        boolean evicted = false;
        outer:
        while (it.hasNext() && cachedAds.size() > maxCount) {
            CachedVideoAd next = it.next();
            AdRegistry registry = (AdRegistry) this.prefsSupplier.get();
            String path = next.getPath();
            ArrayList holders;
            synchronized (registry) {
                // Values are copied under the registry lock so the scan below does not hold it.
                holders = new ArrayList<>(registry.ads.values());
            }
            for (AdHolder holder : (ArrayList<AdHolder>) holders) {
                Ad ad = holder.currentAd;
                if (ad instanceof VideoAdModel) {
                    VideoAdModel videoAd = (VideoAdModel) ad;
                    VideoAdDetails videoAdDetails = videoAd.videoDetails;
                    if (videoAdDetails != null && videoAdDetails.getLocalVideoPath() != null && videoAd.videoDetails.getLocalVideoPath().equals(path)) {
                        // A path in use by any loaded video ad keeps this entry, and the loop
                        // moves to the next one.
                        continue outer;
                    }
                }
            }
            // The entry leaves the list before its file is deleted, and the delete result is not
            // checked.
            it.remove();
            if (next.getPath() != null) {
                new File(next.getPath()).delete();
            }
            evicted = true;
        }
        return evicted;
    }

    public final void cacheVideo(Context context, String videoUrl, VideoCacheListener listener, DownloadEventSink eventSink) {
        if (cachedAds == null) {
            LinkedList<CachedVideoAd> linkedList = (LinkedList) ObjectStore.read(context, "CachedAds");
            cachedAds = linkedList;
            if (linkedList == null) {
                cachedAds = new LinkedList<>();
            }
            // Storage is rewritten only if something was evicted.
            if (evictOldAds(AdsCommonMetaData.getInstance().getVideoConfig().getMaxCachedVideos())) {
                ObjectStore.write(context, "CachedAds", cachedAds);
            }
        }
        try {
            URL url = new URL(videoUrl);
            String host = url.getHost();
            // Example: a URL with host cdn and path /v/a.mp4 gives the name cdn_v_a.mp4.
            String flatPath = url.getPath().replace("/", "_");
            String fileName = host + flatPath;
            // The file name is the hashed name followed by the original extension.
            try {
                // Example: cdn_v_a.mp4 splits into cdn_v_a and .mp4. The name part is MD5-hashed
                // and Base64-encoded, and each run of non-alphanumeric characters, including
                // Base64's trailing newline, becomes one underscore.
                String name = fileName.substring(0, fileName.lastIndexOf('.'));
                String extension = fileName.substring(fileName.lastIndexOf('.'));
                fileName = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(name.getBytes()), Base64.DEFAULT).replaceAll("[^a-zA-Z0-9]+", "_") + extension;
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the unhashed name is kept.
                ErrorTracker.report(e);
            }
            CachedVideoAd cachedVideoAd = new CachedVideoAd(fileName);
            CachedVideoCallback cachedVideoCallback = new CachedVideoCallback(this, listener, cachedVideoAd, context);
            DownloadTracker downloadTracker = new DownloadTracker(eventSink);
            new VideoDownloader(context, url, fileName, cachedVideoCallback, downloadTracker).start();
        } catch (MalformedURLException e2) {
            if (listener != null) {
                listener.onVideoCached(null);
            }
            ErrorTracker.report(e2);
        }
    }
}
