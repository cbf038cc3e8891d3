/*
 * Places an interscroller ad inside a host layout and ties it to the scrolling view that holds
 * that layout: a RecyclerView, or a WebView when no RecyclerView ancestor is found. bindTo fetches
 * the ad for the stored request id. Once the layout is attached to a window, it finds the
 * scrolling ancestor, adds a scroll listener and a one-shot layout listener that resizes the ad,
 * then renders the ad and adds its view to the layout. An attach-state listener repeats these
 * steps whenever the layout is attached later or attached again. The height and offset setters
 * take effect only on binds and attaches that follow them. For dwell ads in a RecyclerView, a
 * viewability listener holds the list at the ad's position for a hold period.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ads.Interscroller;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.InterScrollListener;
import com.calsavex.ads.listeners.InterScrollWebViewListener;
import com.calsavex.ads.placements.InterscrollerPlacement;

public class InterscrollerContainer extends InlineContainer {

    /**
     * Prefix of the log line written when no scrolling ancestor is found, with the kind appended,
     * e.g. "Cannot get parent View: RecyclerView".
     */
    public static final String ERROR_MESSAGE = "Cannot get parent View: ";
    private final String adRequestId;
    private final InterscrollerPlacement placement;

    /**
     * The context argument is not used; it delegates to the two-argument constructor.
     */
    @Deprecated
    public InterscrollerContainer(Context context, InterscrollerPlacement placement, String adRequestId) {
        this(placement, adRequestId);
    }

    /**
     * Set by the attach methods and kept across binds; placeAdView reads their sizes and the
     * one-shot layout listeners resize adView to match them.
     */
    private RecyclerView recyclerView;
    private WebView webView;

    /**
     * View returned by the ad after rendering; placeAdView moves it into the current layout, and
     * the layout listeners resize it.
     */
    private View adView;
    private InterscrollerAdInterface adInterface;
    private InterScrollListener scrollListener;
    private InterScrollWebViewListener webScrollListener;
    private boolean dwellTriggerAdded;
    /**
     * Zero means unset, so placeAdView falls back to the scrolling view's height or the screen
     * size.
     */
    private int interscrollerHeight;
    /**
     * Read only when a scroll listener is created, so changing it does not affect listeners that
     * already exist.
     */
    private int interscrollerOffset = 0;

    /**
     * The returned layout fills its parent and matches the RelativeLayout.LayoutParams that
     * placeAdView gives the ad view.
     */
    public static RelativeLayout getAdView(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));

        return layout;
    }

    @Override
    public void bindTo(ViewGroup layout) {
        // A failed lookup is only logged; adInterface keeps its earlier value, possibly null, and
        // the check below ends the bind.
        try {
            this.adInterface = (InterscrollerAdInterface) this.placement.getAdRequestById(
                    this.adRequestId).getAd();
        } catch (DioSdkException dioSdkException) {
            Log.i("DIO_SDK", dioSdkException.getMessage() == null ? "DioSdkException occurred" : dioSdkException.getMessage());
        }

        // A missing or unready ad places nothing and adds no attach listener.
        if (adInterface == null || !this.adInterface.isReadyToPlay(layout.getContext())) {
            return;
        }

        // A detached layout has no known ancestors, so the work waits for the attach listener.
        if (ViewCompat.isAttachedToWindow(layout)) {
            attachToRecyclerView(layout);
            if (this.recyclerView == null) {
                attachToWebView(layout);
            }

            placeAdView(layout);
        }

        // Removing first keeps repeated binds to the same layout from stacking this listener.
        layout.removeOnAttachStateChangeListener(attachStateListener);
        layout.addOnAttachStateChangeListener(attachStateListener);
    }

    /**
     * Repeats the attach and place steps on every attach, which also covers a RecyclerView
     * attaching a recycled item view again; detaching does nothing, so the listeners on the
     * scrolling view stay registered.
     */
    View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {

            attachToRecyclerView((ViewGroup) view);
            if (recyclerView == null) {
                attachToWebView((ViewGroup) view);
            }
            placeAdView((ViewGroup) view);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {

        }

    };


    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setInterscrollerHeight(int interscrollerHeight) {

        this.interscrollerHeight = interscrollerHeight;

    }


    public void setInterscrollerOffset(int interscrollerOffset) {
        this.interscrollerOffset = interscrollerOffset;
    }

    /**
     * Only clears the layout's children; the attach listener stays registered, so a later attach
     * places the ad again.
     */
    public void unbindFrom(ViewGroup layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
    }

    public InterscrollerContainer(InterscrollerPlacement placement, String adRequestId) {
        this.adRequestId = adRequestId;
        this.placement = placement;
    }

    private void attachToRecyclerView(ViewGroup layout) {
        int position;
        try {
            ViewGroup parent = (ViewGroup) layout.getParent();
            ViewGroup itemView = layout;

            // Walks up the tree so that itemView ends as the RecyclerView's direct child, which is
            // the view that has an adapter position. A null first parent, or a parent that is not
            // a ViewGroup, ends in the catch below.
            while (!(parent instanceof RecyclerView)) {
                itemView = parent;
                parent = (ViewGroup) parent.getParent();

                if (parent == null) {
                    Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
                    return;
                }
            }
            recyclerView = (RecyclerView) parent;

            // The item's layout position, passed to the scroll listener and to the dwell trigger,
            // which scrolls back to it.
            position = recyclerView.getChildLayoutPosition(itemView);
            // When there is no position, the method stops here, but recyclerView is already set,
            // so bindTo does not try the WebView.
            if (position == RecyclerView.NO_POSITION) {
                Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
                return;
            }
        } catch (Exception ignored) {
            Log.i("DIO_SDK", ERROR_MESSAGE + "RecyclerView");
            return;
        }

        // Position and offset are captured now. Later setter calls do not reach this listener.
        // The listener from an earlier attach is replaced, not stacked.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new InterScrollListener(position, interscrollerOffset, adInterface);
        recyclerView.addOnScrollListener(scrollListener);

        /*
         * Here we have to manually set Ad View size and update it, because we don't know
         * the size of the View before layout will be called.
         * Setting Ad View layout params directly
         */
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Uses adView set by placeAdView, which runs right after this method. The listener
                // removes itself after the first layout with a non-zero height, also when adView
                // is null because placing the ad failed.
                int newHeight = v.getHeight();
                if (newHeight != 0 && adView != null) {
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = v.getHeight();
                    params.width = v.getWidth();
                    adView.setLayoutParams(params);

                    // Passes the list's measured size to the ad, as placeAdView does with its
                    // estimated size.
                    adInterface.adjustLayoutSize(v.getHeight(), v.getWidth(), isLandscape(v.getContext()));

                    recyclerView.removeOnLayoutChangeListener(this);
                } else if (newHeight != 0) {
                    recyclerView.removeOnLayoutChangeListener(this);
                }
            }
        });

        // Only the RecyclerView path adds a dwell trigger; a WebView ancestor gets no dwell
        // behavior.
        addDwellTrigger(recyclerView, position);
    }

    private void attachToWebView(ViewGroup layout) {
        ViewGroup itemView;
        try {
            ViewGroup parent = (ViewGroup) layout.getParent();
            itemView = layout;

            // Same walk as for RecyclerView. itemView ends as the WebView's direct child, and the
            // scroll listener tracks that child.
            while (!(parent instanceof WebView)) {
                itemView = parent;
                parent = (ViewGroup) parent.getParent();

                if (parent == null) {
                    Log.i("DIO_SDK", ERROR_MESSAGE + "WebView");
                    return;
                }
            }
            webView = (WebView) parent;
        } catch (Exception ignored) {
            Log.i("DIO_SDK", ERROR_MESSAGE + "WebView");
            return;
        }

        // The scroll listener is registered on the view tree observer, which reports scroll
        // changes within the window; the previous listener is removed first so they do not stack.
        webView.getViewTreeObserver().removeOnScrollChangedListener(webScrollListener);
        webScrollListener = new InterScrollWebViewListener(itemView, interscrollerOffset, adInterface);
        webView.getViewTreeObserver().addOnScrollChangedListener(webScrollListener);
        // The same one-shot resize as in the RecyclerView path, measured against the WebView.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = v.getHeight();
                if (newHeight != 0 && adView != null) {
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = v.getHeight();
                    params.width = v.getWidth();
                    adView.setLayoutParams(params);

                    adInterface.adjustLayoutSize(v.getHeight(), v.getWidth(), isLandscape(v.getContext()));

                    webView.removeOnLayoutChangeListener(this);
                } else if (newHeight != 0) {
                    webView.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    private void placeAdView(ViewGroup layout) {
        DeviceDescriptor deviceDescriptor = Controller.getInstance().deviceDescriptor;
        Context context = layout.getContext();

        // The height is the first of these that is set: the explicit height, the list's height,
        // the WebView's height, or the screen size from the device descriptor, with width and
        // height swapped in landscape. E.g. unset height, no laid-out ancestor, portrait,
        // descriptor 1080x2340 px gives height 2340 and width 1080.
        int height = interscrollerHeight != 0 ? interscrollerHeight :
                recyclerView != null && recyclerView.getHeight() != 0 ? recyclerView.getHeight() :
                        (webView != null && webView.getHeight() != 0) ? webView.getHeight() :
                                isLandscape(context) ? deviceDescriptor.getPxWidth() : deviceDescriptor.getPxHeight();

        // Width has no explicit override; it follows the same order without the first step.
        int width = recyclerView != null && recyclerView.getWidth() != 0 ? recyclerView.getWidth() :
                (webView != null && webView.getWidth() != 0) ? webView.getWidth() :
                        isLandscape(context) ? deviceDescriptor.getPxHeight() : deviceDescriptor.getPxWidth();

        try {
            // The ad is rendered only once; later binds reuse the view it already built.
            if (!adInterface.hasBeenRendered()) {
                adInterface.render(context);
            }

            adInterface.adjustLayoutSize(height, width, isLandscape(context));

            this.adView = adInterface.getView();

        } catch (AdViewException e) {
            Log.e("DIO_SDK", "Failed to create Ad View");
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }
        // A failed render or view lookup leaves adView at any earlier value, so a view from a
        // previous bind can still be placed.
        if (this.adView == null) {
            return;
        }

        // A view can have only one parent, so the ad view is detached from its former layout, e.g.
        // a recycled item, before it is added here.
        ViewGroup parent = (ViewGroup) this.adView.getParent();

        if (parent != null) {
            parent.removeView(this.adView);
        }

        // Clears leftover children so the layout holds only the ad view.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        // The estimated size, centered horizontally; the one-shot layout listeners later change
        // these same params to the scrolling view's size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.adView.setLayoutParams(params);
        layout.addView(this.adView);
    }

    /**
     * For dwell ads, once the ad is fully visible or its bottom edge shows, blocks dragging,
     * scrolls the list to the ad's position and shows a progress bar for the hold period. When the
     * timer ends, dwell is turned off, dragging is allowed again and the footer appears until the
     * next scroll.
     */
    private void addDwellTrigger(RecyclerView recyclerView, int position) {

        // One dwell listener serves every later attach.
        if (!adInterface.isDwell() || dwellTriggerAdded) {
            return;
        }
        dwellTriggerAdded = true;

        adInterface.getViewablityMeasurer().addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
            @Override
            public void onViewabilityChange(int viewable, ViewabilityMeasurer.POSITION visiblePosition) {
                // 99 percent viewability, or a visible bottom edge, starts the hold; the inner
                // isDwell check stops a second start, because dwell is disabled right after the
                // timer begins.
                if (viewable >= 99 || visiblePosition == ViewabilityMeasurer.POSITION.BOTTOM_IS_VISIBLE) {
                    if (!adInterface.isDwell()) {
                        return;
                    }

                    RecyclerView.SimpleOnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
                        @Override
                        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                            // Intercepting only drag gestures stops manual scrolling, while taps,
                            // which do not reach the dragging state, still pass to the ad.
                            return rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING;
                        }
                    };

                    recyclerView.addOnItemTouchListener(touchListener);

                    recyclerView.scrollToPosition(position);

                    ProgressBar progressBar = adInterface.addProgressBar();
                    progressBar.setVisibility(View.VISIBLE);
                    // The hold period is in seconds. E.g. 5 gives a 5000 ms timer ticking every 10
                    // ms, and because the bar's max is also 5000, its progress equals the elapsed
                    // milliseconds.
                    int duration = adInterface.getHoldPeriod() * 1000;
                    progressBar.setMax(duration);

                    new CountDownTimer(duration, 10) {
                        public void onTick(long millisUntilFinished) {
                            progressBar.setProgress((int) (duration - millisUntilFinished));
                        }

                        public void onFinish() {
                            adInterface.disableDwell();
                            recyclerView.removeOnItemTouchListener(touchListener);
                            progressBar.setVisibility(View.GONE);

                            adInterface.getFooterLayout().setVisibility(View.VISIBLE);
                            // A negative translation moves the footer up by the converted value of
                            // 28.
                            adInterface.getFooterLayout().animate().translationYBy(-Interscroller.getPxToDp(28)).start();
                            cancel();
                            // The footer is hidden again on the first scroll after the hold, and
                            // that listener then removes itself.
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    adInterface.getFooterLayout().setVisibility(View.GONE);
                                    recyclerView.removeOnScrollListener(this);
                                }
                            });
                        }
                    }.start();

                    // Disabled at once so later viewability changes cannot start another hold
                    // while this one runs.
                    adInterface.disableDwell();
                }
            }
        });
    }
}
