/*
 * Static, stateless helpers for decoding scaled bitmaps and laying out a disk cache. A first
 * decode reads only the image bounds, and the sample size computed from them drives a second
 * decode. Cache keys are hashed into file-name-safe strings. The cache directory and its free
 * space are resolved with fallbacks for older Android versions.
 */
package com.startapp.android.bubblebar.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileDescriptor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitmapUtil {

    /**
     * Worked example: for a 2000x1500 image and a 500x500 request the halves are 1000 and 750, so
     * 1 passes and the size becomes 2. At 2 the height gives 375, below 500, so 2 is returned and
     * decoding yields 1000x750. An image that already fits returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int         height   = options.outHeight;
        final int         width    = options.outWidth;
        int               inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth  = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode fills only outWidth and outHeight and allocates no
        // pixels. The flag must be cleared before the second call, or no bitmap comes back.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * MD5 maps any key to a fixed 32-character lowercase hex name; if MD5 is unavailable, the
     * key's hashCode in decimal is used instead.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        if (context == null) {
            return null;
        }
        final String cachePath;

        // External storage is used when it is mounted or built in. Otherwise, or when its cache
        // dir is null, the app's internal cache dir is used. The returned File is not created
        // here.
        boolean mounted =  (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable());

        File cacheFile = (mounted ? getExternalCacheDir(context) : null);

        cachePath = cacheFile != null ? cacheFile.getPath() : context.getCacheDir().getPath();

        return (cachePath == null) ? null : new File(cachePath + File.separator + uniqueName);
    }

    public static long getUsableSpace(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying, since for example 4096 x 1,000,000
        // already exceeds the int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    private static File getExternalCacheDir(Context context) {
        final File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = context.getExternalCacheDir();
        } else {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return dir;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking reads the byte as unsigned, so -1 becomes ff. Single digits are zero-padded
            // so every byte yields exactly two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
