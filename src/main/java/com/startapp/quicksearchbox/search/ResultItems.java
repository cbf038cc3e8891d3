/*
 * Wraps a result list as a group that shows at most three items until toggled open.
 */
package com.startapp.quicksearchbox.search;

import com.startapp.quicksearchbox.core.results.ResultItem;

import java.util.List;

public class ResultItems {

    private static final int MAX_ITEMS_IN_CLOSED_GROUP = 3;

    private List<ResultItem> items;
    private boolean opened;

    public ResultItems(List<ResultItem> items) {
        this.items = items;
    }

    /**
     * With five items, closed gives 3 and opened gives 5; canExpand is then true.
     */
    public int size() {
        if (opened) {
            return items.size();
        } else {
            return Math.min(items.size(), MAX_ITEMS_IN_CLOSED_GROUP);
        }
    }

    public void toggle() {
        opened = !opened;
    }

    public ResultItem get(int i) {
        return items.get(i);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean canExpand() {
        return items.size() > MAX_ITEMS_IN_CLOSED_GROUP;
    }

    public void clear() {
        // Clears the list passed to the constructor itself, since it is stored without copying.
        items.clear();
    }

}
