/*
 * Wraps a Firebase Remote Config instance. It sets a one-hour minimum fetch interval on
 * construction and forwards fetch-and-activate and string lookups to that instance. The settings
 * call is asynchronous, and its result is not awaited.
 */
package com.startapp.quicksearchbox.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    private final FirebaseRemoteConfig base;

    public RemoteConfig(FirebaseRemoteConfig base) {
        this.base = base;
        this.base.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60)
                .build());
    }

    public void fetchAndActivate() {
        base.fetchAndActivate();
    }

    public String getString(String name) {
        return base.getString("" + name);
    }
}
