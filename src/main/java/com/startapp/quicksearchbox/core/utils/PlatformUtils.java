package com.startapp.quicksearchbox.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class PlatformUtils {

    public static String getIconUriForResolvedActivity(Context context,
                                                       Intent intent,
                                                       int flags) {
        // Stays null if the query returns nothing or only entries from the "android" package.
        String uri = null;
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, flags);
        for (ResolveInfo info : infos) {
            // Entries owned by the "android" package are skipped; the first other entry decides
            // the result even if its icon id is 0.
            if ("android".equals(info.activityInfo.packageName)) {
                continue;
            }
            uri = getIconUriForActivity(info.activityInfo);
            break;
        }
        return uri;
    }

    public static String getIconUriForActivity(ActivityInfo info) {
        // getIconResource falls back to the application icon when the activity sets none; 0 still
        // means no icon at all.
        int iconResId = info.getIconResource();
        if (iconResId != 0) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(info.packageName)
                    .appendPath(String.valueOf(iconResId))
                    .build()
                    .toString();
        }
        return null;
    }

    public static String getIconUriForApplication(ApplicationInfo info) {
        int iconResId = info.icon;
        if (iconResId != 0) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(info.packageName)
                    .appendPath(String.valueOf(iconResId))
                    .build()
                    .toString();
        }
        return null;
    }
}
