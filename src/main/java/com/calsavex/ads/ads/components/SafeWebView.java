/*
 * WebView subclass whose setOverScrollMode catches any exception thrown by the base call, together
 * with a static check of whether a specific WebView package name appears among installed
 * applications.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebView;

import com.calsavex.ads.Controller;

import java.util.List;

public class SafeWebView extends WebView {
    public SafeWebView(Context context) {
        super(context);
    }

    /**
     * A failure in the base call does not propagate; only exceptions that carry a message are
     * printed and logged to Controller at level 2.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e){
            if (e.getMessage() != null) {
                e.printStackTrace();
                Controller.getInstance().logMessage("WebView Error: " +
                        Log.getStackTraceString(e), 2, "SafeWebView");
            }
        }
    }

    /**
     * Compares each installed application's package name case-insensitively, returning true on the
     * first match and false if none match.
     */
    public static boolean isWebViewPackageExisted(Context context) {
        PackageManager pm = context.getPackageManager();
        // 8192 also lists packages that were uninstalled but kept their data
        List<ApplicationInfo> packages = pm.getInstalledApplications(8192);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase("com.google.android.webview")) return true;
        }
        return false;
    }
}
