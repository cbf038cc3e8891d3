/*
 * Holds one lazily made instance of each shared service behind synchronized getters, so concurrent
 * first calls still create only one. init replaces the bus, clears every cached object except the
 * thread pool, and then creates the remote config at once so its fetch starts at startup.
 * getSearchMachine builds on getSearchEngineProvider, so the machine and every other caller share
 * one provider. Getters that take a Context keep only its application context.
 */
package com.startapp.quicksearchbox;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.otto.Bus;
import com.startapp.quicksearchbox.core.engines.DefaultSearchEngineProvider;
import com.startapp.quicksearchbox.core.engines.SearchEngineProvider;
import com.startapp.quicksearchbox.core.machine.SearchMachine;
import com.startapp.quicksearchbox.core.machine.SearchMachineImpl;
import com.startapp.quicksearchbox.search.HistoryStore;
import com.startapp.quicksearchbox.utils.RemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.start.ad.supervisor.AdManager;
import io.start.ad.supervisor.AdNetwork;
import io.start.ad.supervisor.AdUnit;
import io.start.ad.supervisor.admob.AdMobAdNetwork;

/**
 * The app's shared objects, one of each per process. QsApplication sets them up again on each
 * start; each is made on first use.
 */
public class Qs {
    private static final String AD_NETWORK = "admob";

    /**
     * The app's own bus, distinct from SearchMachine.bus: the same objects register on both.
     */
    public static Bus bus = new Bus();

    private static SearchEngineProvider searchEngineProvider;
    private static SearchMachine searchMachine;
    private static HistoryStore historyStore;
    private static ExecutorService threadPool;
    private static RemoteConfig remoteConfig;
    private static AdManager adManager;

    /**
     * The thread pool is not reset here, so a pool made before init keeps serving. Objects already
     * handed out stay with their holders; only later getter calls see new ones.
     */
    static void init() {
        bus = new Bus();
        searchEngineProvider = null;
        searchMachine = null;
        historyStore = null;
        remoteConfig = null;
        adManager = null;
        getRemoteConfig();
    }

    public static synchronized SearchEngineProvider getSearchEngineProvider(Context context) {
        if (searchEngineProvider == null) {
            searchEngineProvider = new DefaultSearchEngineProvider(context.getApplicationContext());
        }
        return searchEngineProvider;
    }

    public static synchronized SearchMachine getSearchMachine(Context context) {
        if (searchMachine == null) {
            // Reuses the shared provider instead of making a second one, so both getters work from
            // the same engine list.
            searchMachine = new SearchMachineImpl(getSearchEngineProvider(context));
        }
        return searchMachine;
    }

    public static synchronized HistoryStore getHistoryStore(Context context) {
        if (historyStore == null) {
            historyStore = new HistoryStore(context.getApplicationContext());
        }
        return historyStore;
    }

    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    public static synchronized RemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = new RemoteConfig(FirebaseRemoteConfig.getInstance());
            // The fetch runs once, when the wrapper is first made; later calls return the cached
            // wrapper without fetching again.
            remoteConfig.fetchAndActivate();
        }
        return remoteConfig;
    }

    public static synchronized AdManager getAdManager(Context context) {
        if (adManager == null) {
            Map<String, AdNetwork> networks = new HashMap<>();
            // One network is registered under the key AD_NETWORK, and each unit below names that
            // same key.
            networks.put(AD_NETWORK, new AdMobAdNetwork(context.getApplicationContext(), AD_NETWORK, true));
            Map<String, AdUnit> units = new HashMap<>();
            // Each unit name serves both as its map key and as the unit's id within the network.
            for (String unit : new String[] {"banner", "mrec", "interstitial", "rewarded"}) {
                units.put(unit, new AdUnit(AD_NETWORK, unit));
            }
            adManager = new AdManager(networks, units);
        }
        return adManager;
    }
}
