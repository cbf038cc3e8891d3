package com.startapp.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.startapp.sdk.adsbase.ActivityExtra;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.AdRequestListener;
import com.startapp.sdk.adsbase.AdsCommonMetaData;
import com.startapp.sdk.adsbase.BaseAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.components.ComponentLocator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads and caches the ads of a single {@link AdPreferences.Placement}.
 */
public final class AdPlacementController {
    /**
     * The time in [ms] at which the last ad load was started.
     */
    public long lastLoadTime;
    public final Context appContext;
    public final AdPreferences.Placement placement;
    public InternalAdListener callback;
    /**
     * The {@link AdPreferences} to use for the next ad load operation.
     */
    public AdPreferences adPreferences;
    /**
     * The currently loaded ad.
     */
    public Ad currentAd = null;
    /**
     * Set by compareAndSet in requestAd so that only one load runs at a time; while it is true,
     * further requests only queue and the timers are not rescheduled.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Maps each listener to the ads waiting for the current load to finish.
     */
    public final ConcurrentHashMap<AdRequestListener, List<StartAppAd>> adCache = new ConcurrentHashMap<AdRequestListener, List<StartAppAd>>();
    /**
     * The number of ads to auto-load.
     */
    public int autoLoadAmount;
    /** {@link ActivityExtra} to be handed to the ad loader. */
    public final ActivityExtra activityExtra;
    public final LazyValue httpClient;
    public final LazyValue networkApiExecutor;
    public final LazyValue motionProcessor;
    public final LazyValue eventTracer;
    public final LazyValue webViewCacheLoader;
    public final LazyValue imageLoader;
    public final LazyValue threadProvider;
    public final LazyValue dbHandler;

    // tasks
    public final LoadTimer loadTimer;
    public final RetryTimer retryTimer;

    public final LazyValue serviceRegistry;

    /**
     * Taken from SystemClock.elapsedRealtime() on every auto-load that goes ahead, whatever its
     * result, and null until the first one. lastLoadTime uses wall-clock time instead, so the two
     * must not be compared.
     */
    public Long lastNoFillTime;
    public final LazyValue appState;
    public final boolean inAppEnabled;

    /**
     * The cached path is used only when this is true and cacheKey is non-null; it is then consumed
     * once.
     */
    public boolean pendingFetch;
    public String cacheKey;

    /**
     * Constructs a new {@link AdPlacementController} for the given ad {@link AdPreferences.Placement}.
     * @param context - The {@link Context}.
     */
    public AdPlacementController(Context context, AdPreferences.Placement placement, AdPreferences adPreferences, LazyValue httpClient, LazyValue networkApiExecutor, LazyValue motionProcessor, LazyValue eventTracer, LazyValue webViewCacheLoader, LazyValue imageLoader, LazyValue threadProvider, LazyValue dbHandler, LazyValue serviceRegistry, LazyValue appState) {
        this.placement = placement;
        this.adPreferences = adPreferences;
        // An activity is kept through ActivityExtra for the ad loader. appContext falls back to
        // the activity itself when no application context is returned.
        if (context instanceof Activity) {
            Context applicationContext = ContextUtils.getApplicationContext(context);
            this.appContext = applicationContext != null ? applicationContext : context;
            this.activityExtra = new ActivityExtra((Activity) context);
        } else {
            this.appContext = context;
            this.activityExtra = null;
        }
        this.inAppEnabled = true;
        this.httpClient = httpClient;
        this.networkApiExecutor = networkApiExecutor;
        this.motionProcessor = motionProcessor;
        this.eventTracer = eventTracer;
        this.webViewCacheLoader = webViewCacheLoader;
        this.imageLoader = imageLoader;
        this.threadProvider = threadProvider;
        this.dbHandler = dbHandler;
        this.serviceRegistry = serviceRegistry;
        this.appState = appState;
        this.loadTimer = new LoadTimer(this);
        this.retryTimer = new RetryTimer(this);
    }

    /**
     * Called to add an ad to the request queue.
     * <p>
     * If we currently have a valid ad and no reload is forced, it is handed to the listener right away.<br>
     * Otherwise the ad is queued for the listener and, unless a load is already running,
     * {@link #fetchAndLoad(String, boolean)} is called.
     */
    public final void requestAd(StartAppAd startAppAd, AdRequestListener listener, boolean forceReload, boolean autoLoad, String adTag) {
        // The whole method holds the adCache lock, so the ready check, queueing and start of the
        // load stay atomic with respect to other requestAd calls.
        synchronized (this.adCache) {
            Ad ad = this.currentAd;
            if (ad != null && ((BaseAd) ad).isReady()) {
                Ad readyAd = this.currentAd;
                // A ready ad is handed over only if its cache TTL has not passed and no reload is
                // forced; otherwise the request falls through to queueing.
                if ((readyAd == null || !((BaseAd) readyAd).hasAdCacheTtlPassed()) && !forceReload) {
                    if (startAppAd != null && listener != null) {
                        AdCallbacks.notifyReady(this.appContext, listener, startAppAd, true);
                    }
                    return;
                }
            }
            // refreshIfStale passes nulls here, which skips queueing and only triggers a load.
            if (startAppAd != null && listener != null) {
                List<StartAppAd> list;
                try {
                    list = this.adCache.get(listener);
                } catch (Throwable e) {
                    ErrorTracker.report(e);
                    list = null;
                }
                if (list == null) {
                    list = new ArrayList<StartAppAd>();
                    try {
                        this.adCache.put(listener, list);
                    } catch (Throwable e) {
                        ErrorTracker.report(e);
                    }
                }
                // Lists allow duplicates, so the same ad requested twice for one listener is
                // queued twice.
                list.add(startAppAd);
            }
            // Only the caller that flips loading from false to true starts the load. The timers
            // are cancelled so that they cannot call refreshIfStale during it.
            if (this.loading.compareAndSet(false, true)) {
                this.loadTimer.cancel();
                this.retryTimer.cancel();
                fetchAndLoad(adTag, autoLoad);
            }
        }
    }

    /**
     * Loads the ad from the cache when a cached fetch is pending, otherwise through {@link #loadAd(String, boolean)}.
     */
    public final void fetchAndLoad(String adTag, boolean autoLoad) {
        if (this.currentAd != null) {
            ((BaseAd) this.currentAd).setVideoCancelCallBack(false);
        }
        // If cacheKey is null, the flag stays set and a normal network load runs instead.
        if (this.pendingFetch) {
            String key = this.cacheKey;
            if (key != null) {
                this.pendingFetch = false;
                PlacementAdListener placementListener = new PlacementAdListener(this);
                CacheLoadListener cacheListener = new CacheLoadListener(this, placementListener, autoLoad);
                Context context = this.appContext;
                CacheLoadFailureCallback failureCallback = new CacheLoadFailureCallback(this);
                ((Executor) ComponentLocator.getInstance(context).executor.get()).execute(new CacheLoadTask(context, key, cacheListener, failureCallback));
                return;
            }
        }
        loadAd(adTag, autoLoad);
    }

    /**
     * Creates the ad matching the {@link AdPreferences.Placement} and starts loading it.
     * <p>
     * When {@code autoLoad} is set and the previous such load happened within the configured interval,
     * the load is skipped and reported as no fill.
     */
    public final void loadAd(String adTag, boolean autoLoad) {
        Ad ad;
        if (autoLoad) {
            Long noFillInterval = AdsCommonMetaData.getInstance().getNoFillInterval();
            // Throttles auto-loads without any network call. For example, with an interval of
            // 30000, a last time of 100000 and now at 120000, 20000 < 30000, so the load is
            // reported as no fill.
            if (noFillInterval != null && this.lastNoFillTime != null && SystemClock.elapsedRealtime() - this.lastNoFillTime.longValue() < noFillInterval.longValue()) {
                NoFillAd noFillAd = new NoFillAd(this.appContext, this.placement, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState);
                AdCallbacks.notifyFailed(this.appContext, new PlacementAdListener(this), noFillAd, true);
                IoUtils.log(6, this.appContext, "Failed to load " + this.placement.name() + " ad: NO FILL");
                return;
            }
            this.lastNoFillTime = Long.valueOf(SystemClock.elapsedRealtime());
        }
        switch (this.placement) {
            case INAPP_OVERLAY:
                ad = new OverlayAd(this.appContext, AdPreferences.Placement.INAPP_OVERLAY, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState);
                break;
            case INAPP_OFFER_WALL: {
                int probability3D = AdsCommonMetaData.getInstance().getProbability3D();
                Random random = new Random();
                // nextInt(100) yields 0 to 99, so probability3D 30 picks 3D about 30% of the time;
                // 0 never does, and 100 or more always does. Forcing 2D overrides both the roll
                // and forcing 3D.
                boolean use3D = random.nextInt(100) < probability3D;
                boolean isForceOfferWall3D = this.adPreferences.isForceOfferWall3D();
                boolean isForceOfferWall2D = this.adPreferences.isForceOfferWall2D();
                ad = !use3D && !isForceOfferWall3D || isForceOfferWall2D
                        ? new InAppOfferWallAd(this.appContext, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState)
                        : new OfferWall3DAd(this.appContext, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState, this.motionProcessor);
                break;
            }
            case INAPP_RETURN:
                ad = new ReturnAd(this.appContext, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState);
                break;
            case INAPP_SPLASH:
                ad = new SplashAd(this.appContext, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState);
                break;
            default:
                ad = new FullScreenAd(this.appContext, this.httpClient, this.networkApiExecutor, this.eventTracer, this.webViewCacheLoader, this.imageLoader, this.threadProvider, this.dbHandler, this.serviceRegistry, this.appState);
                break;
        }
        // currentAd is replaced before loading, so isReady checks see the new ad, which is not
        // ready yet.
        this.currentAd = ad;
        ((DefaultAdTracker) this.httpClient.get()).track(this, this.currentAd);
        ((BaseAd) this.currentAd).setActivityExtra(this.activityExtra);
        // This writes onto the shared adPreferences object that the next load uses.
        this.adPreferences.setAutoLoadAmount(this.autoLoadAmount);
        ((BaseAd) this.currentAd).load(this.adPreferences, new PlacementAdListener(this), adTag);
        this.lastLoadTime = System.currentTimeMillis();
    }

    /**
     * Called by the load and retry timers.
     * <p>
     * If no ad is ready, the retry timer is rescheduled.<br>
     * If the ready ad has no usable content left or its cache TTL has passed, a new ad is requested;
     * otherwise the load timer is rescheduled.
     */
    public final void refreshIfStale() {
        Ad ad = this.currentAd;
        // With no ready ad, only the retry timer is rescheduled.
        if (ad != null && ((BaseAd) ad).isReady()) {
            Context context = this.appContext;
            Ad readyAd = this.currentAd;
            boolean allFiltered;
            if (readyAd != null) {
                HashSet filtered = new HashSet<>();
                if (readyAd instanceof MarkupAd) {
                    // Parses the markup and checks whether every entry is filtered out; an ad with
                    // no usable content left forces a reload.
                    allFiltered = AdContentFilter.isAllFiltered(context, AdContentFilter.extractDetails(((MarkupAd) readyAd).getMarkup(), 0), 0, filtered, new ArrayList());
                } else if (readyAd instanceof ListAd && AdContentFilter.filter(context, ((ListAd) readyAd).adDetails, 0, filtered, false).size() == 0) {
                    allFiltered = true;
                } else {
                    allFiltered = false;
                }
            } else {
                allFiltered = false;
            }
            if (!allFiltered) {
                Ad latestAd = this.currentAd;
                if (latestAd == null || !((BaseAd) latestAd).hasAdCacheTtlPassed()) {
                    if (!this.loading.get()) {
                        this.loadTimer.schedule();
                    }
                    return;
                }
            }
            // Forced reload with no ad or listener, so nothing is queued and a load starts unless
            // one is already running.
            requestAd(null, null, true, false, null);
            return;
        }
        if (!this.loading.get()) {
            this.retryTimer.schedule();
        }
    }
}
