/*
 * Holds the settings read by BitmapCache.init, built through the nested Builder. The Builder
 * starts from defaults: a memory cache of one sixteenth of the maximum heap, and a disk cache that
 * is enabled at 5 MB in the default directory name. Each setter returns the builder for chaining,
 * and build copies its current values.
 */
package com.startapp.android.bubblebar.bitmaps;

import android.content.Context;

public class BitmapCacheConfig {

    private static final boolean DEFAULT_ENABLE_DISK_CACHE = true;
    private static final int DEFAULT_DISK_CACHE_SIZE_MB = 5;
    private static final String DEFAULT_DISK_CACHE_DIR_NAME = "vendor_sdk_bitmaps";
    private static final int DEFAULT_INMEM_CACHE_SIZE_PORTION = 16;

    /**
     * Divisor of the maximum heap size: larger values give a smaller memory cache, and 0 leaves no
     * memory cache.
     */
    private int memCachePortion;
    private Context applicationContext;
    private boolean enableDiskCache;
    private String diskCacheDirName;
    private int diskCacheMaxSizeMB;

    private BitmapCacheConfig(Builder builder) {
        this.memCachePortion = builder.memCachePortion;
        this.applicationContext = builder.applicationContext;
        this.enableDiskCache = builder.enableDiskCache;
        this.diskCacheDirName = builder.diskCacheDirName;
        this.diskCacheMaxSizeMB = builder.diskCacheMaxSizeMB;
    }

    public int getMemCachePortion() {
        return memCachePortion;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public boolean isEnableDiskCache() {
        return enableDiskCache;
    }

    public String getDiskCacheDirName() {
        return diskCacheDirName;
    }

    public int getDiskCacheMaxSizeMB() {
        return diskCacheMaxSizeMB;
    }

    public static class Builder {

        private int memCachePortion = DEFAULT_INMEM_CACHE_SIZE_PORTION;
        /**
         * Stays null when the no-argument constructor is used.
         */
        private Context applicationContext;
        private boolean enableDiskCache = DEFAULT_ENABLE_DISK_CACHE;
        private String diskCacheDirName = DEFAULT_DISK_CACHE_DIR_NAME;
        private int diskCacheMaxSizeMB = DEFAULT_DISK_CACHE_SIZE_MB;

        public Builder() {
        }

        public Builder(Context applicationContext) {
            // Keeps the application-wide context, so an Activity passed in is not held.
            this.applicationContext = applicationContext.getApplicationContext();
        }

        public Builder setEnableDiskCache(boolean enableDiskCache) {
            this.enableDiskCache = enableDiskCache;
            return this;
        }

        public Builder setDiskCacheDirName(String diskCacheDirName) {
            this.diskCacheDirName = diskCacheDirName;
            return this;
        }

        public Builder setDiskCacheMaxSizeMB(int diskCacheMaxSizeMB) {
            this.diskCacheMaxSizeMB = diskCacheMaxSizeMB;
            return this;
        }

        public Builder setMemCachePortion(int memCachePortion) {
            this.memCachePortion = memCachePortion;
            return this;
        }

        /**
         * Values are copied, so changing the builder afterwards does not affect this config.
         */
        public BitmapCacheConfig build() {
            return new BitmapCacheConfig(this);
        }
    }

}
