package com.startapp.quicksearchbox.core.engines;

import android.content.Context;

/**
 * Base engine with no tips (0), no icon URI (null) and a no-op destroy.
 */
public abstract class DefaultSearchEngine implements SearchEngine
{
    protected Context context;

    @Override
    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public int getTips(int flags)
    {
        return 0;
    }

    @Override
    public String getIconUri(Context context)
    {
        return null;
    }

    @Override
    public void destroy()
    {
    }
}
