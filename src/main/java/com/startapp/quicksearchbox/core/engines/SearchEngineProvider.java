package com.startapp.quicksearchbox.core.engines;

import java.util.Comparator;
import java.util.List;

/**
 * Engines are addressed by name. DefaultSearchEngineProvider uses the class name and returns
 * position -1 when none is stored.
 */
public interface SearchEngineProvider
{
    List<SearchEngine> createEngines();
    List<String> getEngines();
    List<String> getEnginePermissions(String engine);
    Comparator<String> getEnginesComparator();
    boolean isEngineAvailable(String engine);
    boolean isEngineEnabled(String engine);
    void setEngineEnabled(String engine, boolean enabled);
    int getEnginePosition(String engine);
    void setEnginePosition(String engine, int position);
    String getEngineDisplayName(String engine);
    String getEngineIconUri(String engine);
}
