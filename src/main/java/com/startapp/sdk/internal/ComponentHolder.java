package com.startapp.sdk.internal;

/**
 * Holds one process-wide ComponentStore, created when the class loads.
 */
public abstract class ComponentHolder {
    public static final ComponentStore instance = new ComponentStore();
}
