/*
 * Supplies a per-install id. It is read from a PreferenceStore, or else a new random UUID is saved
 * there, and it is kept in a volatile field afterwards.
 */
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
        // Double-checked locking: the volatile field lets the fast path skip the lock once the id
        // is set, and the second check inside the lock stops two threads from making different
        // ids.
        if (this.cachedId == null) {
            synchronized (this) {
                if (this.cachedId == null) {
                    String installId = this.prefs.getString("e695c6d894060903", null);
                    if (installId == null) {
                        installId = UUID.randomUUID().toString();
                        PreferenceEditor prefsEditor = this.prefs.edit();
                        // Both the store's record and the raw editor get the value; only the
                        // commit result decides success.
                        prefsEditor.recordString("e695c6d894060903", installId);
                        prefsEditor.editor.putString("e695c6d894060903", installId);
                        if (!prefsEditor.editor.commit()) {
                            // If the commit fails, a fixed constant id is used instead of the new
                            // UUID; it is cached for this object's lifetime without being saved.
                            installId = "00000000-0000-0000-0000-000000000000";
                        }
                    }
                    this.cachedId = installId;
                }
            }
        }
        return this.cachedId;
    }

}
