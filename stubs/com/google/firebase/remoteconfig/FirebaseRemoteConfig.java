// Stand-in for Firebase Remote Config (no registry serves it here), with only the members that
// com.startapp.quicksearchbox.utils.RemoteConfig calls. Instead of a server, fetchAndActivate()
// reads key/values from the .properties file that the system property "firebase.remoteconfig.file"
// names, so a run can set e.g. required_version=9.9.9.
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Properties values = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Kept for its callers; a local file is read on every fetch, so the fetch interval is not
     * applied.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the active values with those of the file named by {@link #FILE_PROPERTY}: none
     * when the property is unset or the file can't be read.
     */
    public synchronized void fetchAndActivate() {
        Properties fetched = new Properties();
        String path = System.getProperty(FILE_PROPERTY);
        if (path != null && !path.isEmpty()) {
            try (InputStream in = new FileInputStream(path)) {
                fetched.load(in);
            } catch (IOException e) {
                fetched.clear();
            }
        }
        values = fetched;
    }

    public synchronized String getString(String key) {
        return values.getProperty(key, "");
    }
}
