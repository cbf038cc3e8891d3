package com.startapp.sdk.internal;

import android.content.pm.PackageManager;

import java.io.File;

public abstract class SystemCheckUtils {

    /**
     * Checks if a file exists in one of the first 14 known system directories.
     * @param fileName - The name of the file to look for.
     * @return true if the file exists in at least one of the directories, false otherwise.
     */
    public static boolean existsInSystemDirs(String fileName) {
        String[] systemDirs = SystemDirectories.paths;
        boolean exists = false;
        // Only the first 14 entries are checked, so paths must hold at least 14. The loop does not
        // stop at a match, but the result is the same.
        for (int i = 0; i < 14; i++) {
            String systemDir = systemDirs[i];
            File f = new File(systemDir, fileName);
            if (f.exists()) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Checks if any of several applications is installed on the device.
     * @param packageManager - the {@link PackageManager} used to perform the check
     * @param packages       - the packages to check
     * @return true if at least one of the packages is installed on the device
     */
    public static boolean anyPackageInstalled(PackageManager packageManager, String[] packages) {
        boolean exists = false;

        // An empty array returns false. Every package is queried, even after one is found.
        for (String packageName : packages) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                exists = true;
            } catch (PackageManager.NameNotFoundException e) {
                // current package isn't installed.
            }
        }
        return exists;
    }
}
