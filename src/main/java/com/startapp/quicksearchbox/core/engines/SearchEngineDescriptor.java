package com.startapp.quicksearchbox.core.engines;

import java.util.List;

/**
 * Names an engine's class, its display-name string resource and the permissions it requires. The
 * class must not be null.
 */
public abstract class SearchEngineDescriptor
{
    public static SearchEngineDescriptor create(Class<? extends SearchEngine> clazz, int displayNameStringId, List<String> permissions)
    {
        return new AutoValue_SearchEngineDescriptor(clazz, displayNameStringId, permissions);
    }

    /**
     * Leaves permissions null, so availability never depends on permissions.
     */
    public static SearchEngineDescriptor create(Class<? extends SearchEngine> clazz, int displayNameStringId)
    {
        return new AutoValue_SearchEngineDescriptor(clazz, displayNameStringId, null);
    }

    public abstract Class<? extends SearchEngine> clazz();

    public abstract int displayNameStringId();

    public abstract List<String> permissions();
}
