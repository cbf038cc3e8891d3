package com.startapp.sdk.internal;

import java.util.UUID;

public final class InstallIdProvider {
    public final PreferenceStore prefs;
    public volatile String cachedId;

    public InstallIdProvider(PreferenceStore preferenceStore) {
        this.prefs = preferenceStore;
    }

    // Returns the stored id, creating and persisting a new one on first use.
    public String getInstallId() {
        // Double-checked locking: cachedId must stay volatile so other threads see the fully set
        // value.
        if (this.cachedId == null) {
            synchronized (this) {
                if (this.cachedId == null) {
                    String string = this.prefs.getString("e695c6d894060903", null);
                    if (string == null) {
                        string = UUID.randomUUID().toString();
                        PreferenceEditor prefsEditor = this.prefs.edit();
                        prefsEditor.recordString("e695c6d894060903", string);
                        prefsEditor.editor.putString("e695c6d894060903", string);
                        // commit writes synchronously. If it fails, a constant fallback id is
                        // cached, and this instance returns it from then on.
                        if (!prefsEditor.editor.commit()) {
                            string = "00000000-0000-0000-0000-000000000000";
                        }
                    }
                    this.cachedId = string;
                }
            }
        }
        return this.cachedId;
    }

}
