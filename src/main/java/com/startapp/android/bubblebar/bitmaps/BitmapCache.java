/*
 * Loads bitmaps by URL through three tiers: an in-memory LRU cache, an optional disk LRU cache,
 * then a network download. Requests for the same URL share one BitmapLoader, which queues
 * callbacks and image views and starts at most one BitmapFetcher at a time. The fetcher reads the
 * disk cache or downloads on its own thread and reports back on the main thread, after which the
 * loader fills the memory cache and notifies everyone queued. init must run first; the disk cache
 * then opens on a background thread, and disk reads wait on DISK_CACHE_LOCK until that start-up
 * ends.
 */
package com.startapp.android.bubblebar.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapCache {

    private static final String TAG = "BitmapCache";

    /**
     * Gate checked by both getBitmapAsync forms; set by init and never cleared.
     */
    private static boolean INITIALIZED = false;

    private static LruCache<String, Bitmap> MEM_CACHE;

    private static DiskLruCache DISK_CACHE;
    private static final Object DISK_CACHE_LOCK = new Object();
    /**
     * Starts true so any disk read blocks until initDiskCache has either opened the cache or given
     * up; each path of initDiskCache sets it false and wakes the waiters.
     */
    private static boolean DISK_CACHE_STARTING = true;

    /**
     * The disk cache is opened with one value per entry, so index 0 is the only value.
     */
    private static final int DISK_CACHE_INDEX = 0;
    private static final Bitmap.CompressFormat DISK_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value.
     */
    private static final int DISK_COMPRESS_QUALITY = 70;

    /**
     * One loader per URL, guarded by the map's own monitor; entries are never removed here, so a
     * loader lives for the rest of the process.
     */
    private static Map<String, BitmapLoader> BITMAP_LOADERS = new HashMap<>();

    private BitmapCache() {
    }

    /**
     * May be called more than once: each cache is built only once, and later calls skip building
     * it.
     */
    public static void init(final BitmapCacheConfig config) {
        if (!INITIALIZED) {
            INITIALIZED = true;
        }
        initMemCache(config);
        initDiskCache(config);
    }

    public static void getBitmapAsync(@NonNull final BitmapRequest bitmapRequest,
                                      @NonNull final BitmapCacheCallbacks callbacks) {
        // Fails at once on the caller's thread, before any cache is touched.
        if (!INITIALIZED) {
            callbacks.onBitmapFailedToLoad("Not initialized");
        } else {
            getBitmapLoader(bitmapRequest).loadBitmapAsync(callbacks);
        }
    }

    /**
     * Unlike the callback form, does nothing at all before init.
     */
    public static void getBitmapAsync(@NonNull final BitmapRequest bitmapRequest,
                                      @NonNull final ImageView imageView) {
        if (INITIALIZED) {
            getBitmapLoader(bitmapRequest).loadBitmapAsync(imageView);
        }
    }

    /**
     * The loader is created from the first request seen for a URL, so later requests for that URL
     * reuse its width and height even when they ask for another size.
     */
    private static BitmapLoader getBitmapLoader(@NonNull final BitmapRequest bitmapRequest) {
        synchronized (BITMAP_LOADERS) {
            BitmapLoader bitmapLoader = BITMAP_LOADERS.get(bitmapRequest.getUrl());
            if (bitmapLoader == null) {
                bitmapLoader = new BitmapLoader(bitmapRequest);
                BITMAP_LOADERS.put(bitmapRequest.getUrl(), bitmapLoader);
            }
            return bitmapLoader;
        }
    }


    private static void initMemCache(@NonNull final BitmapCacheConfig config) {
        if (MEM_CACHE != null) {
            Log.d(TAG, "Mem Cache already initialized");
        } else {
            try {
                // maxMemory is in bytes, so dividing by 1024 gives KB, matching sizeOf below. With
                // a 256 MB heap and the default portion 16, the cache holds 262144 / 16 = 16384
                // KB. A portion of 0 throws here and is caught below, leaving no memory cache.
                int cacheSize = (int) ((Runtime.getRuntime().maxMemory() / 1024) / config.getMemCachePortion());
                MEM_CACHE = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount() / 1024;
                    }
                };

                Log.d(TAG, "Memory cache initialized with size: " + cacheSize);
            } catch (Exception e) {
                Log.e(TAG, "Failed to initialize memory cache with exception: " + e.getLocalizedMessage());
            }
        }
    }

    private static void initDiskCache(@NonNull final BitmapCacheConfig config) {
        if (!config.isEnableDiskCache()) {
            Log.d(TAG, "Disk Cache Disabled");
            // No disk cache will start; release threads waiting for it
            synchronized (DISK_CACHE_LOCK) {
                DISK_CACHE_STARTING = false;
                DISK_CACHE_LOCK.notifyAll();
            }
        } else if (DISK_CACHE != null) {
            Log.d(TAG, "Disk cache already initialized");
        } else {
            // Opening touches storage, so it runs off the calling thread; init returns before the
            // disk cache is ready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Background thread
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    File cacheDirectory = BitmapUtil.getDiskCacheDir(config.getApplicationContext(), config.getDiskCacheDirName());
                    if (cacheDirectory != null) {
                        synchronized (DISK_CACHE_LOCK) {
                            // Rechecked under the lock because two init calls can each start a
                            // thread.
                            if ((DISK_CACHE == null || DISK_CACHE.isClosed())
                                    && cacheDirectory != null) {
                                if (!cacheDirectory.exists()) {
                                    cacheDirectory.mkdirs();
                                }
                                // In bytes: the default 5 MB gives 5242880. The product is an int,
                                // so this holds only below 2048 MB.
                                int diskCacheSize = config.getDiskCacheMaxSizeMB() * 1024 * 1024;
                                // The cache opens only if the directory has more usable space than
                                // its maximum size; otherwise disk caching stays off and reads
                                // return null.
                                if (BitmapUtil.getUsableSpace(cacheDirectory) > diskCacheSize) {
                                    try {
                                        DISK_CACHE = DiskLruCache.open(cacheDirectory, 1, 1, diskCacheSize);
                                        Log.d(TAG, "Disk cache initialized with directory: " + cacheDirectory.toString()
                                                + " and size (MB): " + config.getDiskCacheMaxSizeMB());
                                    } catch (Exception e) {
                                        Log.e(TAG, "Failed to initialize disk cache with exception: " + e.getLocalizedMessage());
                                    }
                                } else {
                                    Log.e(TAG, "Failed to initialize disk cache, insufficient storage");
                                }
                            }
                            DISK_CACHE_STARTING = false; // Finished initialization
                            DISK_CACHE_LOCK.notifyAll(); // Wake any waiting threads
                        }
                    } else {
                        // No directory, so no disk cache will start; release threads waiting for it
                        synchronized (DISK_CACHE_LOCK) {
                            DISK_CACHE_STARTING = false;
                            DISK_CACHE_LOCK.notifyAll();
                        }
                    }
                }
            }).start();
        }
    }

    private static Bitmap getBitmapFromMemCache(@NonNull String url) {
        return MEM_CACHE.get(url);
    }

    /**
     * Called only from the fetcher thread, because it can block while the disk cache starts. The
     * whole read runs under DISK_CACHE_LOCK, so it is serialized with writes. Returns null when
     * there is no disk cache, no entry or any read error, and the caller then downloads.
     */
    private static Bitmap getBitmapFromDiskCache(@NonNull final BitmapRequest bitmapRequest) throws IOException {
        final String key = BitmapUtil.hashKeyForDisk(bitmapRequest.getUrl());
        Bitmap bitmap = null;
        synchronized (DISK_CACHE_LOCK) {
            // Wait while disk cache is started from background thread
            while (DISK_CACHE_STARTING) {
                try {
                    // wait releases the lock so the start-up thread can take it; an interrupt is
                    // ignored and the loop waits again while start-up is unfinished.
                    DISK_CACHE_LOCK.wait();
                } catch (InterruptedException e) {
                }
            }
            if (DISK_CACHE != null) {
                InputStream inputStream = null;
                try {
                    final DiskLruCache.Snapshot snapshot = DISK_CACHE.get(key);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                    }
                    if (inputStream != null) {
                        FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                        bitmap = BitmapUtil.decodeSampledBitmapFromDescriptor(fd, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to fetch from disk: " + bitmapRequest.getUrl()
                            + " - Exception: " + e.getLocalizedMessage());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Keeps the first bitmap stored for a URL rather than replacing it.
     */
    private static void putBitmapToMemCache(@NonNull String url, Bitmap bitmap) {
        if (getBitmapFromMemCache(url) == null) {
            MEM_CACHE.put(url, bitmap);
        }
    }

    /**
     * Called from the fetcher thread after a download. An existing entry is left as it is, and its
     * snapshot stream is closed only to release it.
     */
    private static void putBitmapToDiskCache(@NonNull String url, Bitmap bitmap) {
        synchronized (DISK_CACHE_LOCK) {
            if (DISK_CACHE != null) {
                final String key = BitmapUtil.hashKeyForDisk(url);
                OutputStream out = null;
                DiskLruCache.Editor editor = null;
                try {
                    DiskLruCache.Snapshot snapshot = DISK_CACHE.get(key);
                    if (snapshot != null) {
                        snapshot.getInputStream(DISK_CACHE_INDEX).close();
                    } else {
                        // edit returns null while another edit of the same key is in progress, and
                        // then nothing is written.
                        editor = DISK_CACHE.edit(key);
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_INDEX);
                            bitmap.compress(DISK_COMPRESS_FORMAT, DISK_COMPRESS_QUALITY, out);
                            editor.commit();
                            out.close();
                            DISK_CACHE.flush();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to store to disk: " + url + " - Exception: " + e.getLocalizedMessage());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    // Frees the entry for a later write when the commit was not reached
                    if (editor != null) {
                        editor.abortUnlessCommitted();
                    }
                }
            }
        }
    }

    /**
     * Coordinates all requests for one URL: isLoading lets only one fetch run, and the listener
     * and view lists, guarded by the listeners monitor, hold everyone waiting for its result.
     */
    private static class BitmapLoader {

        private BitmapRequest bitmapRequest;
        private AtomicBoolean isLoading = new AtomicBoolean(false);
        private List<BitmapCacheCallbacks> listeners;
        /**
         * Weak references let a queued view that goes away be collected; cleared ones are skipped
         * when results arrive.
         */
        private List<WeakReference<ImageView>> imageViewReferences;

        private BitmapLoader(@NonNull BitmapRequest bitmapRequest) {
            listeners = new ArrayList<>();
            imageViewReferences = new ArrayList<>();
            this.bitmapRequest = bitmapRequest;
        }

        public void loadBitmapAsync(ImageView imageView) {
            loadBitmapAsync(null, imageView);
        }

        public void loadBitmapAsync(BitmapCacheCallbacks callbacks) {
            loadBitmapAsync(callbacks, null);
        }

        /**
         * A memory hit answers on the caller's thread before returning. A miss queues the request
         * and starts a fetch if none is running. Queuing runs under the same lock as result
         * delivery, so a request either joins the running fetch or finds it finished and starts a
         * new one.
         */
        public void loadBitmapAsync(BitmapCacheCallbacks callbacks, ImageView imageView) {
            Bitmap cacheBitmap = BitmapCache.getBitmapFromMemCache(bitmapRequest.getUrl());
            if (cacheBitmap == null) {
                synchronized (listeners) {
                    if (callbacks != null) {
                        listeners.add(callbacks);
                    }
                    if (imageView != null) {
                        imageViewReferences.add(new WeakReference<>(imageView));
                    }
                    // Start download
                    if (isLoading.compareAndSet(false, true)) {
                        new BitmapFetcher(bitmapRequest, new BitmapCallbacksContainer()).execute();
                    }
                }
            } else {
                // Call client immediately
                if (callbacks != null) {
                    callbacks.onBitmapLoaded(cacheBitmap);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(cacheBitmap);
                }
            }
        }

        private class BitmapCallbacksContainer implements BitmapCacheCallbacks {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // Filled before notifying, so a callback that asks for this URL again gets a
                // memory hit and never adds to the list being walked.
                BitmapCache.putBitmapToMemCache(bitmapRequest.getUrl(), bitmap);
                synchronized (listeners) {
                    for (Iterator<BitmapCacheCallbacks> it = listeners.iterator(); it.hasNext(); ) {
                        it.next().onBitmapLoaded(bitmap);
                        it.remove();
                    }
                    for (Iterator<WeakReference<ImageView>> it = imageViewReferences.iterator(); it.hasNext(); ) {
                        ImageView imageView = it.next().get();
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        it.remove();
                    }
                    // Reset inside the lock after the lists are emptied, so the next miss starts a
                    // fresh fetch.
                    isLoading.set(false);
                }
            }

            @Override
            public void onBitmapFailedToLoad(String errorMessage) {
                synchronized (listeners) {
                    // Taken out and the flag reset first, so a callback that asks for this URL
                    // again queues for a new fetch and leaves the lists walked here unchanged.
                    List<BitmapCacheCallbacks> failedListeners = new ArrayList<>(listeners);
                    List<WeakReference<ImageView>> failedViews = new ArrayList<>(imageViewReferences);
                    listeners.clear();
                    imageViewReferences.clear();
                    isLoading.set(false);
                    for (Iterator<BitmapCacheCallbacks> it = failedListeners.iterator(); it.hasNext(); ) {
                        it.next().onBitmapFailedToLoad(errorMessage);
                        it.remove();
                    }
                    for (Iterator<WeakReference<ImageView>> it = failedViews.iterator(); it.hasNext(); ) {
                        ImageView imageView = it.next().get();
                        if (imageView != null) {
                            imageView.setImageDrawable(null);
                        }
                        it.remove();
                    }
                }
            }
        }

    }

    /**
     * Runs one load on a new background thread and hands the result to the given callbacks on the
     * main thread.
     */
    private static class BitmapFetcher {

        private final BitmapRequest bitmapRequest;
        private final BitmapCacheCallbacks callbacks;

        BitmapFetcher(BitmapRequest bitmapRequest, BitmapCacheCallbacks callbacks) {
            this.bitmapRequest = bitmapRequest;
            this.callbacks = callbacks;
        }

        private void execute() {
            // Start background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    final BitmapResponse bitmapResponse = BitmapFetcher.this.doInBackground();

                    // Post on main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapFetcher.this.onPostExecute(bitmapResponse);
                        }
                    });
                }
            }).start();
        }

        /**
         * Disk first. On a miss the URL is opened twice: the first pass decodes only the image
         * bounds, which BitmapUtil combines with the requested size to pick a sample size, and the
         * second pass decodes the scaled bitmap. A downloaded bitmap goes to the disk cache here,
         * while the loader fills the memory cache. Any exception becomes an error response
         * carrying its message.
         */
        private BitmapResponse doInBackground() {
            try {
                Bitmap bitmap = BitmapCache.getBitmapFromDiskCache(bitmapRequest);
                if (bitmap != null) {
                    return new BitmapResponse(bitmap);
                } else {
                    Log.v(TAG, "Downloading image: " + bitmapRequest.getUrl());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream in = new URL(bitmapRequest.getUrl()).openStream()) {
                        BitmapFactory.decodeStream(in, null, options);
                    }

                    // Calculate inSampleSize
                    options.inSampleSize = BitmapUtil.calculateInSampleSize(options,
                            bitmapRequest.getWidth(),bitmapRequest.getHeight());

                    // Decode bitmap with inSampleSize set and inJustDecodeBounds set to false
                    options.inJustDecodeBounds = false;
                    try (InputStream in = new URL(bitmapRequest.getUrl()).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }

                    if (bitmap != null) {
                        BitmapCache.putBitmapToDiskCache(bitmapRequest.getUrl(), bitmap);
                        return new BitmapResponse(bitmap);
                    }

                    // decodeStream returned null, so the downloaded data could not be decoded as
                    // an image.
                    return new BitmapResponse("Unknown error");
                }
            } catch (Exception e) {
                return new BitmapResponse(e.getLocalizedMessage());
            }
        }

        private void onPostExecute(BitmapResponse result) {
            if (result != null && result.getBitmap() != null) {
                callbacks.onBitmapLoaded(result.getBitmap());
            } else {
                final String error = "Failed to download bitmap: " + bitmapRequest.getUrl() + ". Error: " + result.getError();
                Log.e(TAG, error);
                callbacks.onBitmapFailedToLoad(error);
            }
        }
    }
}
