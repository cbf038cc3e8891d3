package com.startapp.sdk.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.startapp.sdk.ads.interstitials.OverlayActivity;
import com.startapp.sdk.ads.video.VideoUtil$VideoEligibility;
import com.startapp.sdk.adsbase.AdsCommonMetaData;
import com.startapp.sdk.components.SdkComponents;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Static helper class for utility methods of startapp.
 */
public abstract class VideoHelper {
    private static final int BUFF_SIZE = 1024 * 4;

    /**
     * Passes each non-empty url of the list to {@link UrlRequester}.
     *
     * @param context The context to use
     * @param urls    The list of urls
     */
    public static void cacheUrls(Context context, UrlList urls) {
        if (context == null || urls == null) {
            return;
        }

        for (String url : (ArrayList<String>) urls.list) {
            if (url != null && url.length() > 0) {
                UrlRequester.send(context, url, null);
            }
        }
    }

    /**
     * Checks the eligibility of overlay video to run
     *
     * @param context The context to use
     * @return The video eligibility
     */
    public static VideoUtil$VideoEligibility getVideoEligibility(Context context) {
        VideoUtil$VideoEligibility videoEligibility = VideoUtil$VideoEligibility.ELIGIBLE;

        // errors count
        int maxErrorsForDisplay = AdsCommonMetaData.getInstance().getVideoConfig().getMaxErrorsForDisplay();
        // A negative limit turns off the error-count check.
        if (maxErrorsForDisplay >= 0) {
            SdkPreferences prefs =
                    (SdkPreferences) SdkComponents.get(context).preferencesProvider.get();
            int videoErrorCount = prefs.getInt("videoErrorsCount", 0);
            if (videoErrorCount >= AdsCommonMetaData.getInstance().getVideoConfig().getMaxErrorsForDisplay()) {
                videoEligibility = VideoUtil$VideoEligibility.INELIGIBLE_ERRORS_THRESHOLD_REACHED;
            }
        }
        // checking to see if OverlayActivity exists in Manifest
        boolean overlayActivityFound = false;
        // Any failure reading the package info counts as the activity being missing. This includes
        // a null activities array.
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activityInfo : activities) {
                if (activityInfo.name.equals(OverlayActivity.class.getName())) {
                    overlayActivityFound = true;
                    break;
                }
            }
        } catch (Exception e) {
            // treated as missing
        }
        // Later checks overwrite earlier results. No storage wins over a missing activity, which
        // wins over too many errors.
        if (!overlayActivityFound) {
            videoEligibility = VideoUtil$VideoEligibility.INELIGIBLE_MISSING_ACTIVITY;
        }

        // checking available disk space
        long bytesAvailable = FileUtils.getAvailableBytes(context.getFilesDir());
        // The comparison is done in kilobytes. With 100 MB required, more than 102400 KB must be
        // free. A negative reading counts as no storage.
        if (bytesAvailable >= 0) {
            long storageCheckMinSpaceNecessary =
                    AdsCommonMetaData.getInstance().getVideoConfig().getMinFreeStorageMb();
            if ((bytesAvailable / 1024) > (storageCheckMinSpaceNecessary * 1024)) {
                return videoEligibility;
            }
        }
        videoEligibility = VideoUtil$VideoEligibility.INELIGIBLE_NO_STORAGE;

        return videoEligibility;
    }

    /**
     * Downloads the url into the app's files dir under the given name, through a temp file.
     *
     * @return The file path, or null if the download failed
     */
    public static String downloadToFile(final Context context, URL url, final String filename) {
        String filePath = null;
        InputStream input = null;
        DataInputStream dataInputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            filePath = context.getFilesDir() + "/" + filename;
            File objFile = new File(filePath);
            // When a file with this name already exists, its path is returned without downloading
            // again.
            if (!objFile.exists()) {
                input = url.openStream();
                dataInputStream = new DataInputStream(input);
                byte[] buffer = new byte[BUFF_SIZE];
                int length;

                // Writing under a .temp name and renaming afterwards keeps a half-written download
                // from appearing under the final name.
                fileOutputStream =
                        context.openFileOutput(filename + ".temp", Context.MODE_PRIVATE);
                while ((length = dataInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }

                // Write done to temp file but let's now rename to permanent name
                String fileNameTemp = filename + ".temp";
                String filePathTemp = context.getFilesDir() + "/" + fileNameTemp;
                File objFileTemp = new File(filePathTemp);
                objFileTemp.renameTo(objFile);
            }
        } catch (Exception e) {
            // Could not open stream. still need to clean up well
            // also need to remove the temp too - if created.
            filePath = null;
            try {
                String fileNameTemp = filename + ".temp";
                String filePathTemp = context.getFilesDir() + "/" + fileNameTemp;
                File objFileTemp = new File(filePathTemp);
                objFileTemp.delete();
            } catch (Exception e2) {
                // ignored
            }
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                // file not closed, not deleted
            }
        }

        return filePath;
    }
}
