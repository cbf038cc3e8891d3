package com.startapp.quicksearchbox.core.engines;

import android.content.Context;
import android.content.Intent;

import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;

import java.util.List;
import java.util.Map;

/**
 * The provider creates engines through the no-argument constructor and calls setContext before
 * use.
 */
public interface SearchEngine
{
    void setContext(Context context);
    int getTips(int flags);
    Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips);
    Intent intentOf(ResultItem item);
    String getIconUri(Context context);
    void destroy();
}
