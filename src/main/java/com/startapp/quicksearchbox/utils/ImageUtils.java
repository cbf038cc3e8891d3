/*
 * Binds an image, given as a URI string, into an ImageView and chooses how to load it by URI
 * scheme. bindImage uses the view's tag as the last bound string. It skips reloading when the same
 * string is bound again and stores the new string after starting a load. content and
 * android.resource URIs load synchronously on the calling thread. Any other scheme is fetched as a
 * URL on the shared thread pool, scaled, and posted back to the main thread only if the view's tag
 * still matches.
 */
package com.startapp.quicksearchbox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.startapp.quicksearchbox.Qs;
import com.startapp.quicksearchbox.core.utils.ObjectUtils;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

    private static final String LOG_TAG = "ImageUtils";

    public static void bindImage(ImageView view, String data, int width, int height) {
        // Null and empty data both clear the image and store that value as the tag, so the next
        // non-empty string is never skipped as a duplicate.
        if (data != null && data.length() > 0) {
            if (!data.equals(view.getTag())) {
                Context context = view.getContext();
                cancelLoadingIcon(view);
                loadImage(context, data, view, width, height);
            }
        } else {
            cancelLoadingIcon(view);
            view.setImageDrawable(null);
        }
        // The tag is set right after the load starts, before the background result is posted, so
        // the later main-thread check compares against this value; a newer bind replaces it and
        // the stale result is dropped.
        view.setTag(data);
    }

    /**
     * Opens the content URI read-only and decodes it. It returns null when the descriptor, stream
     * or decode gives nothing or when anything is thrown; the stream and descriptor are closed in
     * the finally block.
     */
    private static Bitmap loadImage(Context context, String data) {
        Bitmap suggestionIconBm = null;
        InputStream fis = null;
        AssetFileDescriptor afd = null;

        try {
            afd = context.getContentResolver()
                    .openAssetFileDescriptor(Uri.parse(data), "r");
            if (afd != null) {
                fis = afd.createInputStream();
                if (fis != null) {
                    suggestionIconBm = BitmapFactory.decodeStream(fis);
                }
            }
        } catch (Throwable e) {
        } finally {
            ObjectUtils.close(fis);
            ObjectUtils.close(afd);
        }

        return suggestionIconBm;
    }

    private static void loadImage(Context context, String url, ImageView view, int width, int height) {
        Uri imageUri = Uri.parse(url);
        String scheme = imageUri.getScheme();
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Bitmap bitmap = loadImage(context, url);
            if (bitmap != null) {
                view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Resources resources = packageManager.getResourcesForApplication(imageUri.getAuthority());
                if (resources != null) {
                    String lastPathSegment = imageUri.getLastPathSegment();
                    Drawable drawable = resources.getDrawable(Integer.parseInt(lastPathSegment));
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    }
                }
            } catch (Throwable t) {
            }
        } else {
            Qs.getThreadPool().execute(() -> {
                try (InputStream stream = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // Scales to exactly the requested width and height with filtering on, without
                    // keeping the aspect ratio.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    // The same bitmap comes back when it already has the asked size.
                    if (scaledBitmap != bitmap) bitmap.recycle();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Skips the result if the view was rebound to another string while the
                        // download ran.
                        if (url.equals(view.getTag()))
                            view.setImageBitmap(scaledBitmap);
                    });
                } catch (Throwable e) {
                }
            });
        }
    }

    private static void cancelLoadingIcon(ImageView view) {
    }

}
