/*
 * Merges two search engines into one engine with a single result source. Context and destroy are
 * forwarded to both inner engines in order: engine1, then engine2. process runs both engines and
 * rewraps each of their items under this class's engine id, with the original item stored as the
 * wrapper's data. intentOf unwraps that original item and hands it to the inner engine whose class
 * name matches the item's engine id. Subclasses supply the one source through getResultSource.
 */
package com.startapp.quicksearchbox.core.engines.composite;

import android.content.Context;
import android.content.Intent;

import com.startapp.quicksearchbox.core.engines.SearchEngine;
import com.startapp.quicksearchbox.core.results.ResultItem;
import com.startapp.quicksearchbox.core.results.ResultSource;
import com.startapp.quicksearchbox.core.results.VariedArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A more complex search engine that uses 2 simpler search engines.
 */
public abstract class CompositeSearchEngine<E1 extends SearchEngine,E2 extends SearchEngine> implements SearchEngine {
    protected E1 engine1;
    protected E2 engine2;
    protected Context context;

    /**Constructor for inherited instances*/
    public CompositeSearchEngine(E1 engine1, E2 engine2) {
        this.engine1 = engine1;
        this.engine2 = engine2;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // The inner engines get the same context, so their own setContext work happens here.
        engine1.setContext(context);
        engine2.setContext(context);
    }

    @Override
    public Map<ResultSource, List<ResultItem>> process(String query, boolean ghostOnly, int tips){
        // Both inner engines always run, even when ghost-only, so any side effects they have
        // still happen. All their items collapse into the single source given by
        // getResultSource().
        Map<ResultSource,List<ResultItem>> resultMap = new HashMap<ResultSource,List<ResultItem>>();
        Map<ResultSource,List<ResultItem>> result1 = engine1.process(query, ghostOnly, tips);
        Map<ResultSource,List<ResultItem>> result2 = engine2.process(query, ghostOnly, tips);
        // The composite source replaces all the inner sources, so the caller never sees the inner
        // engines' per-source grouping.
        ResultSource compositeSource = getResultSource();
        if( ghostOnly ){
            resultMap.put( compositeSource, Collections.<ResultItem>emptyList() );
        }else{
            List<ResultItem> resultList = new ArrayList<ResultItem>();
            // engine1's items come first. Within each engine, order follows that engine's result
            // map iteration order and each list's order.
            addWrappedItems(resultList, result1);
            addWrappedItems(resultList, result2);
            resultMap.put(compositeSource, resultList);
        }
        return resultMap;
    }

    private void addWrappedItems(List<ResultItem> result, Map<ResultSource,List<ResultItem>> source){
        // The lists of every source of that engine are taken.
        for(List<ResultItem> items : source.values()){
            for(ResultItem item : items){
                // Only the display flags and title are copied. The engine id becomes this class's
                // name so the caller routes intentOf back here, and the original item rides along
                // as data for dispatch.
                ResultItem resultItem = ResultItem.builder()
                        .setEngineId(getClass().getName())
                        .setTitle(item.title())
                        .setIconUri(item.iconUri())
                        .setTrackImpression(item.trackImpression())
                        .setNotCacheable(item.notCacheable())
                        .setAd(item.ad())
                        .setEditable(item.editable())
                        .setData(new VariedArray(item) )
                        .build();
                result.add(resultItem);
            }
        }
    }

    @Override
    public Intent intentOf(ResultItem item) {
        VariedArray data = item.data();
        if( data == null ){
            return null;
        }else{
            // Dispatch compares the unwrapped item's engine id with each inner engine's class
            // name. If both engines share a class, engine1 always wins. If neither matches, the
            // result is null.
            ResultItem originalItem = (ResultItem)(data.get(0));
            if( originalItem.engineId().equals(engine1.getClass().getName()) ){
                return engine1.intentOf(originalItem);
            }else if( originalItem.engineId().equals(engine2.getClass().getName()) ){
                return engine2.intentOf(originalItem);
            }
        }
        return null;
    }

    /**Every CompositeSearchEngine must expose a ResultSource*/
    protected abstract ResultSource getResultSource();

    @Override
    public void destroy() {
        // Both inner engines are destroyed in the same order they were given context.
        engine1.destroy();
        engine2.destroy();
    }

}
