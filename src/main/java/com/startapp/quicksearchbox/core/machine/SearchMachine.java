/*
 * Lifecycle and query contract for a search machine, plus one Otto bus shared by all
 * implementations for posting results.
 */
package com.startapp.quicksearchbox.core.machine;

import android.content.Intent;

import com.squareup.otto.Bus;
import com.startapp.quicksearchbox.core.results.ResultItem;

public interface SearchMachine {
    Bus bus = new Bus();

    void start();

    void stop();

    boolean isAlive();

    void process(String query);

    Intent intentOf(ResultItem item);
}
