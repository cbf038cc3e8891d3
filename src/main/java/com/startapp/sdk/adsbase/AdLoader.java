/*
 * Base for loaders that fetch and process ad data off the main thread and report the outcome on
 * it. loadAdAsync runs fetchData then processData on the executor from executorProvider, then
 * posts the boolean result to the main looper. There, notifyLoadResult sets the ad state and, on
 * failure, hands the error to the listener once. prepareAd builds an AdRequest that fillAdRequest
 * fills with a simple token, context data, preferences and a rating.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.model.AdPreferences;
import com.startapp.sdk.adsbase.model.AdRequest;
import com.startapp.sdk.adsbase.remoteconfig.MetaData;
import com.startapp.sdk.common.SDKException;
import com.startapp.sdk.common.utils.Pair;
import com.startapp.sdk.components.ComponentLocator;
import com.startapp.sdk.internal.AdListenerNotifier;
import com.startapp.sdk.internal.AsyncLoader;
import com.startapp.sdk.internal.ClickTracker;
import com.startapp.sdk.internal.ErrorTracker;
import com.startapp.sdk.internal.LazyValue;
import com.startapp.sdk.internal.RatingProvider;
import com.startapp.sdk.internal.SdkPreferences;

import java.util.concurrent.Executor;

public abstract class AdLoader implements AsyncLoader {
    public final Context context;
    public final AdPreferences preferences;

    /**
     * Copied onto the ad only when the load fails.
     */
    public String errorMessage;

    public final AdPreferences.Placement placement;

    public final Ad ad;

    public final LazyValue backgroundProvider;
    public final LazyValue executorProvider;
    public final LazyValue dataProvider;
    public final LazyValue ratingProvider;

    /**
     * Cleared when a failure is delivered, so notifyLoadResult tells a listener of a failure at
     * most once.
     */
    public AdEventListener adEventListener;

    /**
     * C'tor
     *
     * @param context     context
     * @param placement   ad placement
     * @param preferences ad preferences
     * @param listener    may be null
     */
    public AdLoader(Context context, Ad ad, AdPreferences preferences, AdEventListener listener, AdPreferences.Placement placement,
             LazyValue backgroundProvider,
             LazyValue executorProvider,
             LazyValue dataProvider,
             LazyValue ratingProvider) {
        this.context = context;
        this.ad = ad;
        // A null argument becomes a default AdPreferences, so later code never null-checks it.
        this.preferences = preferences == null ? new AdPreferences() : preferences;
        this.adEventListener = listener;
        this.placement = placement;
        this.backgroundProvider = backgroundProvider;
        this.executorProvider = executorProvider;
        this.dataProvider = dataProvider;
        this.ratingProvider = ratingProvider;
    }

    public abstract Object fetchData() throws SDKException;

    public abstract boolean processData(Object data);

    @Override
    public final void loadAdAsync() {
        try {
            ((Executor) executorProvider.get()).execute(() -> notifyOnMainThread(loadInBackground()));
        } catch (Throwable e) {
            // If the executor cannot be obtained or rejects the task, the load is still reported
            // as failed on the main thread rather than dropped.
            notifyOnMainThread(false);
            ErrorTracker.report(e);
        }
    }

    /**
     * Reached through notifyOnMainThread; on success it only updates the ad state and notifies
     * nobody.
     */
    public void notifyLoadResult(boolean success) {
        updateAdState(success);
        if (!success) {
            if (ad != null) {
                ad.setErrorMessage(errorMessage);
            }
            AdEventListener listener = adEventListener;
            adEventListener = null;
            AdListenerNotifier.notifyFailed(context, listener, ad, false);
        }
    }

    /**
     * Any exception from fetchData or processData is reported and becomes a false result, so the
     * caller always gets a boolean.
     */
    public final boolean loadInBackground() {
        try {
            return processData(fetchData());
        } catch (Throwable e) {
            ErrorTracker.report(e);
        }
        return false;
    }

    public void updateAdState(boolean success) {
        if (ad != null) {
            ad.setState(success ? Ad.AdState.READY : Ad.AdState.UN_INITIALIZED);
        }
    }

    public final void notifyOnMainThread(boolean success) {
        try {
            // If posting throws, the error is reported and no result is delivered at all.
            new Handler(Looper.getMainLooper()).post(() -> notifyLoadResult(success));
        } catch (Throwable e) {
            ErrorTracker.report(e);
        }
    }

    public final AdRequest fillAdRequest(AdRequest request) {

        Context ctx = context;

        // get SimpleToken
        boolean simpleTokenEnabled = MetaData.getInstance().getSimpleTokenConfig().isEnabled(ctx);
        boolean returnLastOnFailure = MetaData.getInstance().isReturnLastOnFailure();
        boolean sendCurrentToken = MetaData.getInstance().isSendCurrentToken();
        // Default of a T1 token with an empty value, sent when tokens are disabled or any step
        // below throws.
        Pair<SimpleTokenUtils$TokenType, String> token = new Pair<>(SimpleTokenUtils$TokenType.T1, "");

        // Locking on SimpleTokenManager.class serializes this block's reads and writes of its
        // static tokenType, preferT2 and storedToDisk.
        synchronized (SimpleTokenManager.class) {
            try {
                if (simpleTokenEnabled) {
                    // With no fixed type, T1 is used unless preferT2 is set and nothing is stored
                    // to disk. The preference then follows storedToDisk or flips, so T1 and T2
                    // alternate: sendCurrentToken false and preferT2 false gives T1 now, then
                    // preferT2 true gives T2 next time.
                    if (SimpleTokenManager.tokenType == SimpleTokenUtils$TokenType.UNDEFINED) {
                        Pair<SimpleTokenUtils$TokenType, String> newToken;
                        boolean tokenStoredToDisk = SimpleTokenManager.storedToDisk;
                        if (!SimpleTokenManager.preferT2 || tokenStoredToDisk) {
                            newToken = SimpleTokenManager.getT1Token(ctx);
                        } else {
                            newToken = SimpleTokenManager.getT2Token(ctx);
                        }

                        SimpleTokenManager.preferT2 = sendCurrentToken ? tokenStoredToDisk : !SimpleTokenManager.preferT2;
                        // With returnLastOnFailure off, the new token is sent only if it differs
                        // from the stored shared_prefs_simple_token value; an equal one leaves the
                        // empty T1 default.
                        if (!returnLastOnFailure) {
                            final String storedSimpleToken = ((SdkPreferences) ComponentLocator.getInstance(ctx).preferencesProvider.get()).getString("shared_prefs_simple_token", "");
                            if (storedSimpleToken != null && !storedSimpleToken.equals(newToken.second)) {
                                token = newToken;
                            }
                        } else {
                            token = newToken;
                        }
                    } else if (SimpleTokenManager.tokenType == SimpleTokenUtils$TokenType.T1) {
                        token = SimpleTokenManager.getT1Token(ctx);
                    } else {
                        token = SimpleTokenManager.getT2Token(ctx);
                    }
                }
            } catch (Throwable e) {
                ErrorTracker.report(e);
            }
        }
        Pair<String, String> tokenStringPair = new Pair<>(token.first.toString(), token.second);

        try {
            request.initialize(ctx, preferences, placement, tokenStringPair);
            request.fillContextData(ctx);
            if (!AdsCommonMetaData.getInstance().isClickTrackerIgnored() && ClickTracker.isActive(ctx)) {
                request.clickTrackerActive = true;
            }
        } catch (Throwable ex) {
            ErrorTracker.report(ex);
            // Pins tokenType to the type just chosen so later calls reuse it instead of
            // reselecting; null tells the caller no request was built.
            SimpleTokenManager.tokenType = SimpleTokenUtils$TokenType.fromName(tokenStringPair.first);
            return null;
        }

        try {
            request.applyPreferences(ctx, preferences);

        } catch (Throwable ex) {
            // Preference errors are only reported; the request is still returned.
            ErrorTracker.report(ex);
        }

        // add rating
        try {
            double rating = ((RatingProvider) ratingProvider.get()).getRating();
            // Negative ratings are skipped; otherwise the rating is scaled by 100 and rounded, so
            // 4.37 is sent as "437".
            if (rating >= 0) {
                request.rating = "" + Math.round(rating * 100.0);
            }
        } catch (Throwable ex) {
            ErrorTracker.report(ex);
        }

        return request;
    }

    public AdRequest prepareAd() {
        // create a new request
        AdRequest request = fillAdRequest(new AdRequest());
        // Null means fillAdRequest failed; finishSetup runs only on a request that initialized.
        if (request != null) {
            request.finishSetup(context);
        }
        return request;
    }
}
