/*
 * Mutable holder of ad request settings with a chaining addEntry. The entries list is created on
 * the first add, so it stays null when nothing is added.
 */
package com.startapp.sdk.internal;

import java.util.ArrayList;

public final class AdRequestBuilder {
    public int height;
    public String typeName;
    public int width;
    public boolean flagEnabled;
    public String label;
    public ArrayList<AdRequestItem> entries;
    public double scaleFactor = 1.0d;

    public final AdRequestBuilder addEntry(AdRequestItem item) {
        if (this.entries == null) {
            this.entries = new ArrayList<>();
        }
        this.entries.add(item);
        return this;
    }
}
