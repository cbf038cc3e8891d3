package com.startapp.quicksearchbox.core.engines;

import java.util.Comparator;
import java.util.List;

/**
 * Forwards every call unchanged to origin. Override single methods to change just that behaviour.
 */
public class SearchEngineProviderProxy implements SearchEngineProvider
{
    /**
     * Not null-checked, so a null origin fails on the first forwarded call.
     */
    private final SearchEngineProvider origin;

    public SearchEngineProviderProxy(SearchEngineProvider origin)
    {
        this.origin = origin;
    }

    @Override
    public List<SearchEngine> createEngines()
    {
        return origin.createEngines();
    }

    @Override
    public List<String> getEngines()
    {
        // Returns origin's own list, so caching and invalidation stay with origin.
        return origin.getEngines();
    }

    @Override
    public List<String> getEnginePermissions(String engine)
    {
        return origin.getEnginePermissions(engine);
    }

    @Override
    public Comparator<String> getEnginesComparator()
    {
        return origin.getEnginesComparator();
    }

    @Override
    public boolean isEngineAvailable(String engine)
    {
        return origin.isEngineAvailable(engine);
    }

    @Override
    public boolean isEngineEnabled(String engine)
    {
        return origin.isEngineEnabled(engine);
    }

    @Override
    public void setEngineEnabled(String engine, boolean enabled)
    {
        origin.setEngineEnabled(engine, enabled);
    }

    @Override
    public int getEnginePosition(String engine)
    {
        return origin.getEnginePosition(engine);
    }

    @Override
    public void setEnginePosition(String engine, int position)
    {
        origin.setEnginePosition(engine, position);
    }

    @Override
    public String getEngineDisplayName(String engine)
    {
        return origin.getEngineDisplayName(engine);
    }

    @Override
    public String getEngineIconUri(String engine)
    {
        return origin.getEngineIconUri(engine);
    }
}
