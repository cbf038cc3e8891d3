/*
 * Polls, every 100 ms on the main looper, whether a banner view is visible, and tells an
 * ImpressionTracker when it turns shown or hidden. Each run checks that the tracker exists, its
 * state is 0 and the view is still alive. While that holds, run checks visibility, fires onShown
 * or onHidden on a change, and reschedules itself. Once that check fails, or run throws, it
 * reports the strongest not-displayed reason seen, with its JSON details, and removes all pending
 * callbacks.
 */
package com.startapp.sdk.internal;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.sdk.ads.banner.BannerOptions;
import com.startapp.sdk.ads.nativead.NativeAdVisibilityHandler;
import com.startapp.sdk.adsbase.adlisteners.NotDisplayedReason;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class BannerVisibilityTask implements Runnable {
    public final ImpressionTracker listener;
    public NativeAdVisibilityHandler nativeAd;
    public final BannerOptions options;
    public final Point point;
    public final WeakReference viewRef;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Inverted sense: true means the next visible check should fire onShown. It is set false after
     * onShown and true again after onHidden.
     */
    public boolean visible = true;
    /**
     * Starts as AD_CLOSED_TOO_QUICKLY, so stopping before any check finds a reason of equal or
     * higher priority reports this one.
     */
    public NotDisplayedReason notDisplayedReason = NotDisplayedReason.AD_CLOSED_TOO_QUICKLY;
    public JSONObject json;

    public BannerVisibilityTask(View view, Point point, ImpressionTracker impressionTracker, BannerOptions bannerOptions) {
        this.viewRef = new WeakReference<>(view);
        this.point = point;
        this.listener = impressionTracker;
        this.options = bannerOptions;
    }

    public final void notifyDisplayFailed() {
        try {
            if (this.listener != null && this.notDisplayedReason != null) {
                this.listener.onNotDisplayed(this.notDisplayedReason.toString(), this.json);
            }
            // Removing every callback with a null token ends the polling loop that run keeps
            // rescheduling.
            this.handler.removeCallbacksAndMessages(null);
        } catch (Throwable unused) {
        }
    }

    // Keeps the reason with the highest priority seen so far.
    public final boolean checkVisibility() {
        AtomicReference atomicReference = new AtomicReference<>();
        NotDisplayedReason notDisplayedReason = VisibilityChecker.check((View) this.viewRef.get(), this.point, this.options, atomicReference, false).reason;
        // The comparison uses <=, so a reason of equal priority replaces the stored one together
        // with its JSON.
        if (notDisplayedReason != null && (this.notDisplayedReason == null || this.notDisplayedReason.getPriority() <= notDisplayedReason.getPriority())) {
            this.notDisplayedReason = notDisplayedReason;
            this.json = (JSONObject) atomicReference.get();
        }
        return notDisplayedReason == null;
    }

    public final boolean canCheck() {
        // Polling continues only while the tracker's state is 0; any other value, a null tracker
        // or a collected view ends it.
        return this.listener != null && this.listener.state.get() == 0 && this.viewRef.get() != null;
    }

    @Override
    public final void run() {
        try {
            if (canCheck()) {
                boolean isVisible = checkVisibility();
                if (isVisible && this.visible) {
                    this.visible = false;
                    this.listener.onShown();
                } else if (!isVisible && !this.visible) {
                    this.visible = true;
                    this.listener.onHidden();
                    if (this.nativeAd != null) {
                        this.nativeAd.onHidden();
                    }
                }
                // Rescheduled whether or not the state changed, so polling continues until
                // canCheck fails.
                this.handler.postDelayed(this, 100L);
                return;
            }
            notifyDisplayFailed();
        } catch (Throwable th) {
            // An exception overrides any recorded reason before the failure is reported.
            this.notDisplayedReason = NotDisplayedReason.INTERNAL_ERROR;
            notifyDisplayFailed();
        }
    }

    /**
     * Variant taking an existing weak reference; point stays null and is passed as null to the
     * visibility check.
     */
    public BannerVisibilityTask(WeakReference weakReference, ImpressionTracker impressionTracker, BannerOptions bannerOptions) {
        this.viewRef = weakReference;
        this.point = null;
        this.listener = impressionTracker;
        this.options = bannerOptions;
    }
}
